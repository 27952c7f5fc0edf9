/*
 * Stand-in (not MediaTek NeuroPilot): the interpreter that the MediaTek runner drives, with the
 * members it calls. It runs the stand-in models (org.tensorflow.lite.StandInEngine) on ByteBuffer
 * tensors: inputs as given, outputs the OutputBuffers map. A classifier writes one byte a class
 * (0..255); detection runs in two stages: the detector model writes the box into the first
 * intermediate tensor as bytes [found, label, score, left, top, right, bottom] (each of 0..1 as
 * 0..255), the detector-post model turns them into the float outputs boxes, classes, scores and
 * count.
 */
package app.util;

import org.tensorflow.lite.StandInEngine;

import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.util.Map;

public class Interpreter {

    public static class InterpreterOptions {
        boolean useFp16;
        boolean useNnapi;

        public InterpreterOptions setUseFp16(boolean useFp16) {
            this.useFp16 = useFp16;
            return this;
        }

        public InterpreterOptions setUseNnapi(boolean useNnapi) {
            this.useNnapi = useNnapi;
            return this;
        }
    }

    private final StandInEngine engine;

    public Interpreter(MappedByteBuffer model, InterpreterOptions options) {
        engine = new StandInEngine(model);
    }

    private static byte unit(float value) {
        return (byte) Math.round(Math.max(0f, Math.min(1f, value)) * 255);
    }

    private static float unit(ByteBuffer buffer, int i) {
        return (buffer.get(i) & 0xFF) / 255f;
    }

    public void run(Object[] inputs, Map<Integer, Object> outputs) {
        ByteBuffer input = ((ByteBuffer) inputs[0]).duplicate();
        input.rewind();
        switch (engine.kind) {
            case "classifier": {
                float[] scores = StandInEngine.classify(input, engine.classes);
                ByteBuffer out = (ByteBuffer) outputs.get(0);
                for (int i = 0; i < scores.length; i++) {
                    out.put(i, unit(scores[i]));
                }
                break;
            }
            case "detector": {
                int side = (int) Math.round(Math.sqrt(input.limit() / 3.0));
                float[] box = StandInEngine.detect(input, side, side, engine.classes);
                ByteBuffer out = (ByteBuffer) outputs.get(0);
                out.put(0, (byte) (box == null ? 0 : 1));
                if (box != null) {
                    out.put(1, (byte) box[4]);
                    out.put(2, unit(box[5]));
                    for (int i = 0; i < 4; i++) {
                        out.put(3 + i, unit(box[i]));
                    }
                }
                break;
            }
            case "detector-post": {
                boolean found = input.get(0) != 0;
                ByteBuffer boxes = (ByteBuffer) outputs.get(0);
                ByteBuffer classes = (ByteBuffer) outputs.get(1);
                ByteBuffer scores = (ByteBuffer) outputs.get(2);
                ByteBuffer count = (ByteBuffer) outputs.get(3);
                count.putFloat(0, found ? 1 : 0);
                if (found) {
                    classes.putFloat(0, input.get(1) & 0xFF);
                    scores.putFloat(0, unit(input, 2));
                    for (int i = 0; i < 4; i++) {
                        boxes.putFloat(i * 4, unit(input, 3 + i));
                    }
                }
                break;
            }
            default:
                throw new IllegalArgumentException("model kind " + engine.kind + " is not for this interpreter");
        }
    }
}
