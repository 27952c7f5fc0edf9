/*
 * Decodes a single-output classifier into one OutputData named inceptionv3_softmax, holding one
 * float per output element. The element encoding follows the last input type, and the quantized
 * flag plays no part.
 */
package app.util;

import com.example.ai.OutputData;

import java.util.ArrayList;

public abstract class InceptionBaseModel extends AbstractInferenceModel {
    @Override
    protected void decodeOutputs(OutputBuffers out, boolean quantized, ArrayList<OutputData> dataList) {
        OutputData data = new OutputData();
        data.name = "inceptionv3_softmax";
        data.data = readOutputFloats(out);
        dataList.add(data);
    }

    private float[] readOutputFloats(OutputBuffers out) {
        float[] outputs = new float[getOutputSizes()[0]];
        BufferReader reader = out.getReader();

        // UINT8 bytes are scaled into [0, 1], so 0xFF becomes 1.0 and 0x80 about 0.502. For any
        // other type code the array stays all zeros.
        if (getInputTypes()[getInputTypes().length-1] == INPUT_TYPE_FLOAT32) {
            for (int i = 0; i < outputs.length; i++) {
                outputs[i] = reader.getFloat(i);
            }
        } else if (getInputTypes()[getInputTypes().length-1] == INPUT_TYPE_UINT8) {
            for (int i = 0; i < outputs.length; i++) {
                float t = byteToNormalizedFloat(reader.getByte(i));
                outputs[i] = t;
            }
        }
        return outputs;
    }

    private float byteToNormalizedFloat(int b) {
        return (float) (b & 0xff) / 255.0f;
    }


}
