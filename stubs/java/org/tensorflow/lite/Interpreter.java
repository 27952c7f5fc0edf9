/*
 * Stand-in (not TensorFlow Lite): the interpreter with the members the app calls. It runs the
 * stand-in model that the model buffer names (StandInEngine), on a classification frame
 * (input ByteBuffer or byte[]; output float[1][classes] or byte[1][classes], the latter as
 * 0..255) or a detection frame (outputs 0: float[1][10][4] boxes, 1: float[1][10] classes,
 * 2: float[1][10] scores, 3: float[1] count).
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class Interpreter implements AutoCloseable {

    public static class Options {
        int numThreads = 1;
        boolean useNNAPI;

        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }

        public Options setUseNNAPI(boolean useNNAPI) {
            this.useNNAPI = useNNAPI;
            return this;
        }

        /**
         * The delegate is dropped here, while TensorFlow Lite adds it to the delegates the
         * interpreter applies.
         */
        public Options addDelegate(Delegate delegate) {
            return this;
        }
    }

    private StandInEngine engine;

    public Interpreter(ByteBuffer model, Options options) {
        engine = new StandInEngine(model);
    }

    public void run(Object input, Object output) {
        Map<Integer, Object> outputs = new HashMap<>();
        outputs.put(0, output);
        runForMultipleInputsOutputs(new Object[]{input}, outputs);
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        if (engine == null) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
        ByteBuffer frame = inputs[0] instanceof byte[] ? ByteBuffer.wrap((byte[]) inputs[0]) : ((ByteBuffer) inputs[0]).duplicate();
        frame.rewind();
        if (engine.kind.equals("classifier")) {
            float[] scores = StandInEngine.classify(frame, engine.classes);
            Object out = outputs.get(0);
            if (out instanceof byte[][]) {
                for (int i = 0; i < scores.length; i++) {
                    ((byte[][]) out)[0][i] = (byte) Math.round(scores[i] * 255);
                }
            } else {
                System.arraycopy(scores, 0, ((float[][]) out)[0], 0, scores.length);
            }
        } else if (engine.kind.equals("detector")) {
            int side = (int) Math.round(Math.sqrt(frame.limit() / 3.0));
            float[] box = StandInEngine.detect(frame, side, side, engine.classes);
            float[][][] boxes = (float[][][]) outputs.get(0);
            float[][] classes = (float[][]) outputs.get(1);
            float[][] scores = (float[][]) outputs.get(2);
            float[] count = (float[]) outputs.get(3);
            count[0] = box == null ? 0 : 1;
            if (box != null) {
                System.arraycopy(box, 0, boxes[0][0], 0, 4);
                classes[0][0] = box[4];
                scores[0][0] = box[5];
            }
        } else {
            throw new IllegalArgumentException("model kind " + engine.kind + " is not for this interpreter");
        }
    }

    @Override
    public void close() {
        engine = null;
    }
}
