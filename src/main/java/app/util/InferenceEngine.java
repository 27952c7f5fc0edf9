package app.util;

import com.example.ai.InputData;
import com.example.ai.OutputData;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Inference engine
 * */
public class InferenceEngine {

    private InferenceModel model = null;
    private Interpreter[] interpreters = null;

    /**
     * Initialize inference engine with specific model type
     *
     * @param params input parameter
     * @return int 0 or minus
     */
    public int initialize(InputData params) {
        //create inference instance based on model type, return -2 if unknown model
        if (InputData.Model.INCEPTION_V3.getName().equals(params.model_type)) {
            // Error codes: -2 for an unknown type, which leaves both fields unchanged, and -3 when
            // loading throws.
            model = new InceptionV3Model(params.model_file);
        } else if (InputData.Model.MOBILE_NET_SSD.getName().equals(params.model_type)) {
            model = new MobileNetSsdModel((params.model_file), params.reserved_field1);
        } else {
            return -2;
        }
        try{
            interpreters = model.loadModels();
        }catch (Exception e){
            return -3;
        }
        return 0;
    }

    /**
     * Perform inference and get post processed output
     *
     * @param inputData raw image data in ByteBuffer format
     * @param dataList  output list to store post processed output data
     * @return inference latency in ns or error value
     */
    public long runInference(ByteBuffer inputData, ArrayList<OutputData> dataList) {
        // Returns -1 for null input. Otherwise a successful initialize must have run first, or
        // model is null.
        if (null == inputData){
            return -1;
        }
        //perform inference
        TensorInputs inputs = model.prepareInput(inputData);
        OutputBuffers outputs = model.createOutputs();
        // Run model inference
        long latency = model.runModels(interpreters, inputs, outputs);
        //post process
        model.postProcess(outputs, dataList);
        // Latency covers only the interpreter runs, not input copying or decoding.
        return latency;
    }

    /**
     * Release inference instance
     */
    public void release() {
        // After release, initialize must run again before runInference.
        if (null != model){
            model = null;
        }
        if (null != interpreters){
            interpreters = null;
        }
        System.gc();
    }

}
