/*
 * Decodes four detector outputs into three flat float arrays, appended to dataList in the order
 * locations, classes, scores. Output indices are fixed: 0 holds boxes, 1 class ids, 2 scores and 3
 * the detection count. At most ten detections are copied.
 */
package app.util;

import com.example.ai.OutputData;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/*
 * MobileNetSsd base model
 * */

public abstract class MobileNetSsdBaseModel extends AbstractInferenceModel {

    // Maximum number of results to show
    private static final int MAX_DETECTIONS = 10;

    @Override
    protected void decodeOutputs(OutputBuffers out, boolean quantized, ArrayList<OutputData> dataList) {

        BufferReader outputNum = out.getReader(3);
        BufferReader scores = out.getReader(2);
        BufferReader outputClasses = out.getReader(1);
        BufferReader outputLocations = out.getReader(0);

        // The count is stored as a float, truncated, then capped: 3.0 gives 3 and 37.0 gives 10. A
        // count of 0 still appends three empty arrays, while a negative count makes
        // FloatBuffer.allocate throw.
        int detectionNum = (int) outputNum.getFloat(0);
        detectionNum = Math.min(MAX_DETECTIONS, detectionNum);
        FloatBuffer locations = FloatBuffer.allocate(detectionNum * 4);
        FloatBuffer classes = FloatBuffer.allocate(detectionNum * 1);
        FloatBuffer scoreVals = FloatBuffer.allocate(detectionNum * 1);

        for (int i = 0; i < detectionNum; i++) {
            scoreVals.put(scores.getFloat(i));
            classes.put(outputClasses.getFloat(i));
            // Each detection takes four floats, written back in the same left, top, right, bottom
            // order they are read, so detection 2 occupies indices 8 to 11.
            float top = outputLocations.getFloat(4 * i + 1);
            float left = outputLocations.getFloat(4 * i);
            float bottom = outputLocations.getFloat(4 * i + 3);
            float right = outputLocations.getFloat(4 * i + 2);
            locations.put(left);
            locations.put(top);
            locations.put(right);
            locations.put(bottom);
        }

        OutputData locationData = new OutputData();
        locationData.name = "mobilenetssd_locations";
        // allocate gives an array-backed buffer sized exactly for detectionNum, so array() returns
        // every filled value and nothing more.
        locationData.data = locations.array();
        dataList.add(locationData);

        OutputData classData = new OutputData();
        classData.name = "mobilenetssd_classes";
        classData.data = classes.array();
        dataList.add(classData);

        OutputData scoreData = new OutputData();
        scoreData.name = "mobilenetssd_scores";
        scoreData.data = scoreVals.array();
        dataList.add(scoreData);
    }

}
