package app.util;

import com.example.ai.OutputData;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The interface for inference model
 */

public interface InferenceModel {

    /**
     * Type codes, not byte widths: UINT8 elements take one byte and FLOAT32 elements take four.
     * run does the whole pipeline, while runModels expects buffers from prepareInput and
     * createOutputs. postProcess appends to dataList.
     */
    int INPUT_TYPE_UINT8 = 1;
    int INPUT_TYPE_FLOAT32 = 2;

    /**
     *
     * @return filepath containing labels if available, null otherwise
     */
    String getLabelFile();

    /**
     * prepare input data for model
     *
     * @param inputData image data with raw buffer
     * @return input buffer for model
     */
    TensorInputs prepareInput(ByteBuffer inputData);

    /**
     * @return new instance of output buffers
     */
    OutputBuffers createOutputs();

    /**
     * load model files into memory
     *
     * @return an array of interpreters
     */
    Interpreter[] loadModels();

    /**
     * run model on input data
     *
     * @param models    interpreters
     * @param inputData input image
     * @param dataList  output list to put
     */
    void run(Interpreter[] models, ByteBuffer inputData, ArrayList<OutputData> dataList);

    /**
     * run loaded models on input buffers and output data into output databuffers
     *
     * @param models  interpreters
     * @param inputs  input data buffers
     * @param outputs output data buffers
     * @return Inference latency in ns
     */
    long runModels(Interpreter[] models, TensorInputs inputs, OutputBuffers outputs);

    /**
     * post process model outputs
     *
     * @param outputs  output data buffers
     * @param dataList output list to put
     */
    void postProcess(OutputBuffers outputs, ArrayList<OutputData> dataList);
}
