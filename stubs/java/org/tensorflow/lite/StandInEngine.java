/*
 * Stand-in (not TensorFlow Lite): the model arithmetic that the stand-in interpreters share.
 * TensorFlow Lite's native engine cannot load here, so a "model" is a short text file whose first
 * line names what it does, and the results are computed from the frame given:
 *   classifier <classes>      one confidence per class from the frame's mean colour
 *   detector <classes>        one box around what differs from the frame's background colour
 *   detector-post             the second stage of a two-stage detector (see app.util.Interpreter)
 * Frames are RGB, one byte a channel.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class StandInEngine {

    /** The kind and the class count that the model file names. */
    public final String kind;
    public final int classes;

    public StandInEngine(ByteBuffer model) {
        ByteBuffer copy = model.duplicate();
        copy.rewind();
        byte[] bytes = new byte[Math.min(copy.remaining(), 256)];
        copy.get(bytes);
        String[] head = new String(bytes, StandardCharsets.US_ASCII).split("\n")[0].trim().split("\\s+");
        if (head.length == 0 || head[0].isEmpty()) {
            throw new IllegalArgumentException("not a model file");
        }
        kind = head[0];
        classes = head.length > 1 ? Integer.parseInt(head[1]) : 0;
    }

    private static int channel(ByteBuffer frame, int i) {
        return frame.get(i) & 0xFF;
    }

    /** The colour's bin out of 512: three bits of each channel. */
    public static int colourIndex(int r, int g, int b) {
        return ((r >> 5) << 6) | ((g >> 5) << 3) | (b >> 5);
    }

    /**
     * Confidences over the classes: the frame's mean colour picks the class; the more even the
     * frame, the surer the guess, and the rest is spread over the other classes.
     */
    public static float[] classify(ByteBuffer frame, int classes) {
        int pixels = frame.limit() / 3;
        long r = 0, g = 0, b = 0;
        for (int p = 0; p < pixels; p++) {
            r += channel(frame, p * 3);
            g += channel(frame, p * 3 + 1);
            b += channel(frame, p * 3 + 2);
        }
        int mr = (int) (r / pixels), mg = (int) (g / pixels), mb = (int) (b / pixels);
        long deviation = 0;
        for (int p = 0; p < pixels; p++) {
            deviation += Math.abs(channel(frame, p * 3) - mr) + Math.abs(channel(frame, p * 3 + 1) - mg)
                    + Math.abs(channel(frame, p * 3 + 2) - mb);
        }
        float top = Math.max(0.05f, 1f - deviation / (3f * 128f * pixels));
        float[] scores = new float[classes];
        float rest = classes > 1 ? (1f - top) / (classes - 1) : 0f;
        for (int i = 0; i < classes; i++) {
            scores[i] = rest;
        }
        scores[colourIndex(mr, mg, mb) % classes] = top;
        return scores;
    }

    /**
     * The box around the pixels that differ from the top-left pixel, as {left, top, right,
     * bottom} from 0 to 1, its class by its mean colour and its score, the share of its pixels
     * that differ; null when the frame is even.
     */
    public static float[] detect(ByteBuffer frame, int width, int height, int classes) {
        int br = channel(frame, 0), bg = channel(frame, 1), bb = channel(frame, 2);
        int x0 = width, y0 = height, x1 = -1, y1 = -1, count = 0;
        long r = 0, g = 0, b = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 3;
                int pr = channel(frame, i), pg = channel(frame, i + 1), pb = channel(frame, i + 2);
                if (Math.abs(pr - br) + Math.abs(pg - bg) + Math.abs(pb - bb) > 48) {
                    x0 = Math.min(x0, x);
                    y0 = Math.min(y0, y);
                    x1 = Math.max(x1, x);
                    y1 = Math.max(y1, y);
                    r += pr;
                    g += pg;
                    b += pb;
                    count++;
                }
            }
        }
        if (count == 0) {
            return null;
        }
        float area = (float) (x1 - x0 + 1) * (y1 - y0 + 1);
        int label = colourIndex((int) (r / count), (int) (g / count), (int) (b / count)) % classes;
        return new float[]{(float) x0 / width, (float) y0 / height, (float) (x1 + 1) / width,
                (float) (y1 + 1) / height, label, count / area};
    }
}
