/*
 * Translates the platform name that RunTypeUtil reports for a context into a string resource id
 * naming the inference framework. The two functions hold identical mappings, one per benchmark
 * task, so a new platform must be added to both.
 */
package app.util

import android.content.Context
import club.antutu.aibenchmark.R
import com.example.ai.InputData
import com.example.ai.util.RunTypeUtil

object AIModel {
    fun getImageClassificationAIModelName(context: Context): Int {
        // The when compares strings, so a branch matches only if getName returns exactly the
        // reported name, and any unmatched name yields the TFLite label.
        return when (RunTypeUtil.runAIModelName(context)) {
            InputData.Platform.S_NPE.getName() -> R.string.ai_model_SNPE
            // All three EDEN generations share one label.
            InputData.Platform.EDEN_3.getName(),
            InputData.Platform.EDEN_2.getName(),
            InputData.Platform.EDEN_1.getName()
            -> R.string.ai_model_EDEN
            InputData.Platform.MTK.getName() -> R.string.ai_model_NeuroPilot
            InputData.Platform.TRT.getName() -> R.string.ai_model_TensorRT
            else -> R.string.ai_model_TFLite
        }
    }

    fun getObjectDetectionAIModelName(context: Context): Int {
        return when (RunTypeUtil.runAIModelName(context)) {
            InputData.Platform.S_NPE.getName() -> R.string.ai_model_SNPE
            InputData.Platform.EDEN_3.getName(),
            InputData.Platform.EDEN_2.getName(),
            InputData.Platform.EDEN_1.getName()
            -> R.string.ai_model_EDEN
            InputData.Platform.MTK.getName() -> R.string.ai_model_NeuroPilot
            InputData.Platform.TRT.getName() -> R.string.ai_model_TensorRT
            else -> R.string.ai_model_TFLite
        }
    }
}
