/*
 * Provides the shared inference pipeline that subclasses configure through the abstract getters:
 * model files, per-model fp16 flags, input type codes, input and output shapes, and second-stage
 * shapes. The run path copies raw input into a freshly allocated direct buffer, allocates output
 * buffers, runs one interpreter or chains two, and passes the filled outputs to the subclass's
 * decodeOutputs. Every buffer size is an element count taken from a shape, multiplied by 1 or 4
 * bytes according to the input-type codes. With two interpreters, the first writes into
 * intermediate buffers that become the second one's inputs.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.example.ai.OutputData;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

public abstract class AbstractInferenceModel implements InferenceModel {

    private static final float IMAGE_STD = 127.5f;
    private static final float IMAGE_MEAN = 127.5f;

    @Override
    public TensorInputs prepareInput(ByteBuffer inputData) {
        TensorInputs.Builder builder = new TensorInputs.Builder();
        // Only the first input type sets the width: FLOAT32 means 4 bytes per element and any
        // other code means 1. For a {299,299,3} UINT8 shape the buffer is 268203 bytes.
        int byteNumPerPixel = getInputTypes()[0] == INPUT_TYPE_FLOAT32 ? 4 : 1;
        builder.addBuffer(getInputSize() * byteNumPerPixel);
        TensorInputs inputs = builder.build();
        ByteBuffer dstBuf = inputs.getFirstBuffer();
        ((Buffer) dstBuf).rewind();
        // put copies every remaining byte of inputData and advances its position. A source larger
        // than the buffer raises BufferOverflowException. The destination position is left at the
        // end of the written data.
        dstBuf.put(inputData);
        return inputs;
    }

    /**
     * Fills input byte buffer with the bitmap data
     */
    private void fillInputFromBitmap(TensorInputs inputs, Bitmap bitmap) {
        int imgWidth = getInputShape()[0];
        int imgHeight = getInputShape()[1];
        ByteBuffer dstBuf = inputs.getFirstBuffer();

        ((Buffer) dstBuf).rewind();
        int[] pixels = new int[imgWidth * imgHeight];
        // Reads a width-by-height block from the bitmap's top-left corner into a packed array with
        // stride imgWidth. The bitmap must be at least that large, or getPixels throws.
        bitmap.getPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        // Convert the image to int points.
        int pixel = 0;
        // The nested loops only count width*height pixels. Pixels are consumed sequentially, so
        // the output follows the row order of the array.
        for (int i = 0; i < imgWidth; ++i) {
            for (int j = 0; j < imgHeight; ++j) {
                final int val = pixels[pixel++];
                putPixel(dstBuf, val);
            }
        }
    }

    /**
     * Writes one ARGB pixel as three channels R, G, B and drops alpha. UINT8 writes raw bytes.
     * FLOAT32 maps each 0..255 channel through (c - 127.5) / 127.5, so 0 becomes -1.0 and 255
     * becomes 1.0. Any other type code writes nothing.
     */
    protected void putPixel(ByteBuffer buffer, int val) {
        if (getInputTypes()[0] == INPUT_TYPE_UINT8) {
            buffer.put((byte) ((val >> 16) & 0xFF));
            buffer.put((byte) ((val >> 8) & 0xFF));
            buffer.put((byte) (val & 0xFF));
        } else if (getInputTypes()[0] == INPUT_TYPE_FLOAT32) {
            buffer.putFloat((((val >> 16) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
            buffer.putFloat((((val >> 8) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
            buffer.putFloat((((val) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
        }
    }

    @Override
    public OutputBuffers createOutputs() {
        OutputBuffers.Builder builder = new OutputBuffers.Builder();
        // Output width comes from the last input type, not the first. When a chain ends in
        // FLOAT32, each output element takes 4 bytes, so shape {10,4} gives 160 bytes.
        int byteNumPerPixel = getInputTypes()[getInputTypes().length-1] == InferenceModel.INPUT_TYPE_FLOAT32 ? 4 : 1;
        for (int i = 0; i < getOutputSizes().length; i++) {
            builder.addSize(getOutputSizes()[i] * byteNumPerPixel);
        }
        return builder.build();
    }

    @Override
    public Interpreter[] loadModels() {
        // Creates one interpreter per model file, so getUseFp16Flags needs at least as many
        // entries. A file that can't be mapped, whether through IOException or a null result,
        // stops loading with a RuntimeException naming that file.
        final int modelNumber = getModelFiles().length;
        Interpreter[] models = new Interpreter[modelNumber];
        for (int i = 0; i < modelNumber; i++) {
            // Read model file
            MappedByteBuffer model = null;
            try {
                model = ModelUtils.mapFile(getModelFiles()[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (model == null) {
                throw new RuntimeException(String.format("Can't create model for %s", getModelFiles()[i]));
            }

            // Create interpreter instance
            models[i] = new Interpreter(model, new Interpreter.InterpreterOptions()
                    .setUseFp16(getUseFp16Flags()[i])
                    .setUseNnapi(true));
        }
        return models;
    }

    /**
     * Runs the full pipeline. The latency from runModels is discarded, and results arrive only
     * through dataList.
     */
    @Override
    public void run(Interpreter[] interpreters, ByteBuffer inputData, ArrayList<OutputData> dataList) {
        // Image preprocessing
        TensorInputs inputs = prepareInput(inputData);
        OutputBuffers outputs = createOutputs();

        // Run model inference
        runModels(interpreters, inputs, outputs);

        // Post-process the outputs
        postProcess(outputs, dataList);
    }

    @Override
    public long runModels(Interpreter[] interpreters, TensorInputs inputs, OutputBuffers outputs) {
        // A single interpreter runs directly. Any other count is treated as a two-stage chain that
        // uses only indices 0 and 1.
        if (interpreters.length == 1) {
            return runSingleModel(interpreters[0], inputs, outputs);
        } else {
            // Intermediate buffers are sized from getSecondStageShapes using the width of the
            // first input type. With UINT8 that is one byte per element, so {19,19,12} takes 4332
            // bytes.
            OutputBuffers outputsTwo = createOutputsFor(getSecondStageShapes(), getInputTypes()[0]);
            TraceUtils.beginSection("InferenceTwo");
            long duration = runSingleModel(interpreters[0], inputs, outputsTwo);
            // The intermediate buffers are wrapped, not copied, so the second interpreter reads
            // exactly what the first one wrote. The returned duration is the sum of both runs.
            TensorInputs inputsTwo = new TensorInputs(outputsTwo);
            duration += runSingleModel(interpreters[1], inputsTwo, outputs);
            TraceUtils.endSection();
            return duration;
        }
    }

    private long runSingleModel(Interpreter interpreter, TensorInputs inputs, OutputBuffers outputs) {

        // Timing brackets the trace calls as well, so the returned nanoseconds include them along
        // with interpreter.run.
        long startTime = System.nanoTime();
        TraceUtils.beginSection("Inference");
        interpreter.run(inputs.getBufferArray(), outputs.getBufferList());
        TraceUtils.endSection();

        return System.nanoTime() - startTime;
    }

    @Override
    public void postProcess(OutputBuffers outputs, ArrayList<OutputData> dataList) {
        TraceUtils.beginSection("Post_Inference");
        decodeOutputs(outputs, isQuantizedOutput(), dataList);
        TraceUtils.endSection();
    }

    // ------------- Utility methods -----------------

    /**
     * @return the size of the buffer required to hold the input data
     */
    protected int getInputSize() {
        // Returns an element count, not bytes: the product of all dimensions. For example,
        // {300,300,3} gives 270000, and an empty shape gives 1.
        int size = 1;
        for (int i = 0; i < getInputShape().length; i++) {
            size *= getInputShape()[i];
        }
        return size;
    }

    /**
     * @return the size of the buffer required to hold the output data.
     */
    protected int[] getOutputSizes() {
        return computeElementCounts(getOutputShapes());
    }

    /**
     * Returns one product per shape, in the same order; {{10,4},{1}} gives {40,1}. An empty shape
     * yields 1, and an empty list yields an empty array.
     */
    protected int[] computeElementCounts(int[][] input) {
        int[] results = new int[input.length];
        for (int i = 0; i < results.length; i++) {
            final int[] shape = input[i];
            results[i] = 1;
            for (int j = 0; j < shape.length; j++) {
                results[i] *= shape[j];
            }
        }
        return results;
    }


    public OutputBuffers createOutputsFor(int[][] shapes, int byteNumPerPixel) {
        OutputBuffers.Builder builder = new OutputBuffers.Builder();
        // The parameter arrives as a type code and is then reused to hold the byte width: FLOAT32
        // becomes 4 and any other code becomes 1.
        byteNumPerPixel = byteNumPerPixel == INPUT_TYPE_FLOAT32 ? 4 : 1;
        final int[] outputSizes = computeElementCounts(shapes);
        for (int i = 0; i < outputSizes.length; i++) {
            builder.addSize(outputSizes[i] * byteNumPerPixel);
        }
        return builder.build();
    }

    public Matrix getScaleMatrix(String imagePath) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight, without allocating
        // any pixels.
        option.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, option);
        Matrix m = new Matrix();
        final int origWidth = option.outWidth;
        final int origHeight = option.outHeight;
        // The factors map model-input coordinates back to the original image. A 600x450 image with
        // a 300x300 input gives 2.0 and 1.5.
        final float resizeWidth = (float) origWidth / getInputShape()[0];
        final float resizeHeight = (float) origHeight / getInputShape()[1];
        m.postScale(resizeWidth, resizeHeight);
        return m;
    }

    // ------------- Abstract methods -----------------

    protected abstract String[] getModelFiles();

    /**
     * Provides one flag per model file, which loadModels reads at the same index.
     */
    protected abstract boolean[] getUseFp16Flags();

    /**
     * Holds type codes from InferenceModel. The first entry sets the input and intermediate
     * widths; the last entry sets the output width and the decoding.
     */
    protected abstract int[] getInputTypes();

    protected abstract int[] getInputShape();

    protected abstract int[][] getOutputShapes();

    /**
     * Gives the shapes of the buffers passed between the first and second interpreter. They are
     * used only when more than one interpreter runs.
     */
    protected abstract int[][] getSecondStageShapes();

    protected abstract boolean isQuantizedOutput();

    /**
     * Called by postProcess with the filled output buffers; implementations append their results
     * to dataList.
     */
    protected abstract void decodeOutputs(OutputBuffers out, boolean quantized, ArrayList<OutputData> dataList);
}
