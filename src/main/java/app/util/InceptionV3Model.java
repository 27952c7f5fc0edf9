/*
 * Configures the classifier pipeline for one model file, with fp16 enabled, UINT8 input of
 * 299x299x3 (268203 bytes) and a single output of 1001 elements. Because the only input type is
 * UINT8, the output buffer holds 1001 bytes, which decoding scales into [0, 1].
 */
package app.util;

/**
 * InceptionV3 model
 */

public class InceptionV3Model extends InceptionBaseModel {
    private String modelFile = "";

    private int[] inputShape = new int[]{299, 299, 3};
    private int[][] outputShapes = new int[][]{
            {1001}};

    public InceptionV3Model(String modelFile_) {
        modelFile = modelFile_;
    }

    @Override
    protected String[] getModelFiles() {
        return new String[]{modelFile};
    }

    @Override
    protected boolean[] getUseFp16Flags() {
        return new boolean[]{true};
    }

    @Override
    protected int[] getInputTypes() {
        return new int[]{INPUT_TYPE_UINT8};
    }

    @Override
    protected int[] getInputShape() {
        return inputShape;
    }

    @Override
    protected int[][] getOutputShapes() {
        return outputShapes;
    }

    /**
     * Second-stage shapes are read only when more than one interpreter runs, and this model loads
     * just one.
     */
    @Override
    protected int[][] getSecondStageShapes() {
        return new int[][]{};
    }

    @Override
    public String getLabelFile() {
        return null;
    }

    @Override
    protected boolean isQuantizedOutput() {
        return true;
    }

}
