/*
 * Wraps one TFLiteBase instance. init picks a model variant and execution device from the input's
 * model type and CPU hardware string, then builds the TFLiteBase with four threads. runAI passes
 * each frame to it and folds the frame's timing into a TestResult, and release closes it. The
 * wrapper is shared through the lazily created instance, so the tfLiteBase field is state common
 * to all callers. init must succeed before runAI does any recognition, and after release runAI
 * returns -1 until init is called again.
 */
package app.util

import android.content.Context
import android.os.Build
import com.example.ai.InputData
import com.example.ai.entity.FramesVerify
import com.example.ai.entity.ObjectLabel
import com.example.ai.entity.TestResult
import com.example.ai.tflite.TFLiteBase
import java.io.IOException
import kotlin.LazyThreadSafetyMode

class AiTuTuTfLite {

    private var tfLiteBase: TFLiteBase? = null

    /**
     * Returns 0 once TFLiteBase.create succeeds and -2 when it throws IOException; other
     * exceptions propagate to the caller. Hardware names are matched case-insensitively as
     * substrings and the first match wins, so a cpuHardware of "KIRIN980" selects QUANTIZED on GPU
     * for INCEPTION_V3.
     */
    fun init(pContext: Context, inputData: InputData): Int {
        // load model
        val model: TFLiteBase.Model
        val device: TFLiteBase.Device
        if (inputData.model_type == InputData.Model.INCEPTION_V3.getName()) {
            when {
                inputData.cpuHardware.contains("kirin990", true) -> {
                    model = TFLiteBase.Model.QUANTIZED
                    device = TFLiteBase.Device.NNAPI
                }
                inputData.cpuHardware.contains("kirin985", true) -> {
                    model = TFLiteBase.Model.QUANTIZED
                    device = TFLiteBase.Device.NNAPI
                }
                inputData.cpuHardware.contains("kirin820", true) -> {
                    model = TFLiteBase.Model.QUANTIZED
                    device = TFLiteBase.Device.NNAPI
                }
                inputData.cpuHardware.contains("kirin980", true) -> {
                    model = TFLiteBase.Model.QUANTIZED
                    device = TFLiteBase.Device.GPU
                }
                inputData.cpuHardware.contains("kirin970", true) -> {
                    model = TFLiteBase.Model.QUANTIZED
                    device = TFLiteBase.Device.GPU
                }
                inputData.cpuHardware.contains("kirin810", true) -> {
                    model = TFLiteBase.Model.QUANTIZED
                    device = TFLiteBase.Device.GPU
                }
                else -> {
                    // Exynos is tested before the SDK level, so Exynos devices stay on CPU even on
                    // API 29 or later.
                    when {
                        inputData.cpuHardware.contains("exynos", true) -> {
                            model = TFLiteBase.Model.QUANTIZED
                            device = TFLiteBase.Device.CPU
                        }
                        // Above P means API 29 or later; older releases fall back to CPU.
                        Build.VERSION.SDK_INT > Build.VERSION_CODES.P -> {
                            model = TFLiteBase.Model.QUANTIZED
                            device = TFLiteBase.Device.NNAPI
                        }
                        else -> {
                            model = TFLiteBase.Model.QUANTIZED
                            device = TFLiteBase.Device.CPU
                        }
                    }
                }
            }
        } else if (inputData.model_type == InputData.Model.MOBILE_NET_SSD.getName()) {
            // For the SSD model every listed Kirin chip runs the FLOAT model on GPU, while other
            // chips use the same QUANTIZED fallback as INCEPTION_V3.
            when {
                inputData.cpuHardware.contains("kirin810", true) -> {
                    model = TFLiteBase.Model.FLOAT
                    device = TFLiteBase.Device.GPU
                }
                inputData.cpuHardware.contains("kirin990", true) -> {
                    model = TFLiteBase.Model.FLOAT
                    device = TFLiteBase.Device.GPU
                }
                inputData.cpuHardware.contains("kirin980", true) -> {
                    model = TFLiteBase.Model.FLOAT
                    device = TFLiteBase.Device.GPU
                }
                inputData.cpuHardware.contains("kirin985", true) -> {
                    model = TFLiteBase.Model.FLOAT
                    device = TFLiteBase.Device.GPU
                }
                inputData.cpuHardware.contains("kirin820", true) -> {
                    model = TFLiteBase.Model.FLOAT
                    device = TFLiteBase.Device.GPU
                }
                inputData.cpuHardware.contains("kirin970", true) -> {
                    model = TFLiteBase.Model.FLOAT
                    device = TFLiteBase.Device.GPU
                }
                else -> {
                    when {
                        inputData.cpuHardware.contains("exynos", true) -> {
                            model = TFLiteBase.Model.QUANTIZED
                            device = TFLiteBase.Device.CPU
                        }
                        Build.VERSION.SDK_INT > Build.VERSION_CODES.P -> {
                            model = TFLiteBase.Model.QUANTIZED
                            device = TFLiteBase.Device.NNAPI
                        }
                        else -> {
                            model = TFLiteBase.Model.QUANTIZED
                            device = TFLiteBase.Device.CPU
                        }
                    }
                }
            }
        } else {
            // Any other model_type gets QUANTIZED on CPU regardless of hardware.
            model = TFLiteBase.Model.QUANTIZED
            device = TFLiteBase.Device.CPU
        }

        return try {
           val  numThreads = 4
            AppLog.debug(TAG, "Creating classifier. model= ${model}, device = $device, numThreads = ${numThreads}")
            tfLiteBase = TFLiteBase.create(
                pContext,
                inputData,
                model,
                device,
                numThreads
            )
            0
        } catch (e: IOException) {
            AppLog.error(TAG, "Failed to create classifier.$e")
            return -2
        }
    }

    /**
     * Returns -1 when init has not produced a TFLiteBase, otherwise whatever recognizeImage
     * returns. In both cases the FramesVerify is added to testResult.frames and its runTime is
     * added to testResult.runTime, so an uninitialised call still appends a frame entry. A null
     * frames list skips the add.
     */
    fun runAI(
        index: Int,
        imageName: String?,
        pixels: ByteArray?,
        imageLabels: ArrayList<ObjectLabel>?,
        imageVerifies: ArrayList<ObjectLabel>?,
        testResult: TestResult,
        frameScale: Float = 1f,
    ): Int{
        var ret = -1
        val framesVerify = FramesVerify()

        // Set before the record is handed to recognizeImage.
        framesVerify.frameScale = frameScale

        if (tfLiteBase != null)
            ret = tfLiteBase!!.recognizeImage(index, imageName, pixels, imageLabels, imageVerifies, framesVerify)

        testResult.runTime += framesVerify.runTime
        testResult.frames?.add(framesVerify)
        return ret
    }

    /**
     * Nulls the field after closing, so later runAI calls return -1 instead of using a closed
     * TFLiteBase, and a later init builds a fresh one.
     */
    fun release() {
        tfLiteBase?.close()
        tfLiteBase = null
        System.gc()
    }

    companion object {

        private val TAG = AiTuTuTfLite::class.java.simpleName

        /**
         * Created once on first access; SYNCHRONIZED makes concurrent first accesses share the
         * same object.
         */
        @JvmStatic
        val instance: AiTuTuTfLite by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AiTuTuTfLite()
        }
    }

}
