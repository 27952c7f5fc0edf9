/*
 * Configures a two-stage detector. The first model takes UINT8 300x300x3 input with fp16 on, and
 * its twelve intermediate tensors feed a second model that runs without fp16. Because the last
 * input type is FLOAT32, the four final outputs use 4 bytes per element.
 */
package app.util;

/*
 * MobileNetSsd model
 * */

public class MobileNetSsdModel extends MobileNetSsdBaseModel {

    private String modelFile = "";
    private String secondModelFile = "";

    private int[] inputShape = new int[]{300, 300, 3};
    /**
     * Intermediate buffers take one byte per element from the UINT8 first input type, so
     * {10,10,546} takes 54600 bytes.
     */
    private int[][] secondStageShapes = new int[][]{
            {19, 19, 12},
            {10, 10, 24},
            {5, 5, 24},
            {3, 3, 24},
            {2, 2, 24},
            {24},
            {19, 19, 273},
            {10, 10, 546},
            {5, 5, 546},
            {3, 3, 546},
            {2, 2, 546},
            {546}};
    /**
     * The order must match decodeOutputs: boxes, classes, scores, count. These give 160, 40, 40
     * and 4 bytes.
     */
    private int[][] outputShapes = new int[][]{
            {10, 4},
            {10},
            {10},
            {1}};

    /**
     * loadModels maps both paths, so loading fails if either file can't be mapped.
     */
    public MobileNetSsdModel(String modelFile_, String secondModelFile_) {
        modelFile = modelFile_;
        secondModelFile = secondModelFile_;
    }

    @Override
    protected String[] getModelFiles() {
        return new String[]{modelFile, secondModelFile};
    }

    @Override
    protected boolean[] getUseFp16Flags() {
        return new boolean[]{true, false};
    }

    @Override
    protected int[] getInputTypes() {
        return new int[]{INPUT_TYPE_UINT8, INPUT_TYPE_FLOAT32};
    }

    @Override
    protected int[] getInputShape() {
        return inputShape;
    }

    @Override
    protected int[][] getOutputShapes() {
        return outputShapes;
    }

    @Override
    protected int[][] getSecondStageShapes() {
        return secondStageShapes;
    }

    @Override
    public String getLabelFile() {
        return null;
    }

    @Override
    protected boolean isQuantizedOutput() {
        return false;
    }
}
