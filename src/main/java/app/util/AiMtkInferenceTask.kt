package app.util

import com.example.ai.OutputData
import com.example.ai.entity.TestResult
import com.example.ai.listener.IResultListener
import java.util.concurrent.ExecutorService

/**
 * Decodes one frame's outputs of the MediaTek run and hands them to the listener: type 30, the
 * classification, gives one confidence per class; type 31, the detection, sets of 7 floats
 * [frame, label, confidence, left, top, right, bottom], at most AiTuTuMtk.MAX_RESULT_NUMBER.
 */
class AiMtkInferenceTask(
    private val executorService: ExecutorService?,
    private val code: Int,
    private val type: Int,
    private val index: Int,
    private val outputBufferArray: ArrayList<OutputBuffers>,
    private val listener: IResultListener<TestResult>
) : Runnable {

    override fun run() {
        val outputs = outputBufferArray.getOrNull(index)
        val dataList = ArrayList<OutputData>()
        if (outputs != null && code >= 0) {
            (if (type == TYPE_DETECTION) detectionDecoder else classificationDecoder).postProcess(outputs, dataList)
        }
        val values = if (type == TYPE_DETECTION) detectionSets(dataList) else dataList.firstOrNull()?.data ?: FloatArray(0)
        listener.onCallback(code, type, index, values, values.size)
    }

    private fun detectionSets(dataList: ArrayList<OutputData>): FloatArray {
        val locations = dataList.firstOrNull { it.name == "mobilenetssd_locations" }?.data ?: return FloatArray(0)
        val classes = dataList.first { it.name == "mobilenetssd_classes" }.data
        val scores = dataList.first { it.name == "mobilenetssd_scores" }.data
        val count = minOf(classes.size, AiTuTuMtk.MAX_RESULT_NUMBER)
        val values = FloatArray(count * 7)
        for (i in 0 until count) {
            values[i * 7] = index.toFloat()
            values[i * 7 + 1] = classes[i]
            values[i * 7 + 2] = scores[i]
            for (j in 0 until 4) values[i * 7 + 3 + j] = locations[i * 4 + j]
        }
        return values
    }

    companion object {
        const val TYPE_DETECTION = 31

        // Decoders only: made after the workers have loaded their model files, which the model
        // classes keep in static fields.
        private val classificationDecoder by lazy { InceptionV3Model("") }
        private val detectionDecoder by lazy { MobileNetSsdModel("", "") }
    }
}
