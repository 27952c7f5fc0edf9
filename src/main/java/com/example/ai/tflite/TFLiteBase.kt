/*
 * Builds a TensorFlow Lite Interpreter during construction from a model memory-mapped out of
 * assets, and also reads a label list from assets. Subclasses supply both asset paths and do the
 * per-image work through the protected tflite and labels fields. The device choice sets NNAPI,
 * adds a GPU delegate, or leaves the default CPU path. The companion picks a subclass by comparing
 * the input's model_type string. After close, tflite is null and the delegate is released.
 */
package com.example.ai.tflite

import android.content.Context
import com.example.ai.InputData
import com.example.ai.entity.FramesVerify
import com.example.ai.entity.ObjectLabel
import app.util.AppLog
import app.util.AssetFileUtil
import app.util.InceptionV3Classifier
import app.util.MobileNetSsdClassifier
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.GpuDelegate
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

/**
 * A classifier specialized to label images using TensorFlow Lite.
 */
abstract class TFLiteBase(pContext: Context, model: Model, device: Device, numThreads: Int) {

    /**
     * The kind of model to run.
     */
    enum class Model {
        FLOAT,
        QUANTIZED,
    }

    /**
     * The device that runs the inference.
     */
    enum class Device {
        CPU,
        NNAPI,
        GPU
    }

    /** Options for configuring the Interpreter.  */
    private val tfliteOptions = Interpreter.Options()

    /** The memory-mapped model file from Assets.  */
    private var tfliteModel: MappedByteBuffer? = null

    /** Optional GPU delegate for accleration.  */
    private var gpuDelegate: GpuDelegate? = null

    /** An instance of the driver class to run model inference with Tensorflow Lite.  */
    protected var tflite: Interpreter? = null

    /** Labels corresponding to the output of the vision model.  */
    protected var labels: List<String>? = null

    /** Asset path of the model file.  */
    protected abstract fun getModelPath(): String

    /** Asset path of the label file.  */
    protected abstract fun getLabelPath(): String

    /**
     * getModelPath and getLabelPath are called from this base constructor, so they run before
     * subclass properties are initialized and must not depend on them.
     */
    init {
        tfliteModel = loadModelFile(pContext)
        when (device) {
            Device.NNAPI -> tfliteOptions.setUseNNAPI(true)
            Device.GPU -> {
                // The delegate is kept in a field so close can release it after the interpreter.
                gpuDelegate = GpuDelegate()
                tfliteOptions.addDelegate(gpuDelegate)
            }
            else -> {}
        }
        tfliteOptions.setNumThreads(numThreads)
        // If loadModelFile returned null because the asset descriptor was missing, this throws a
        // NullPointerException and construction fails.
        tflite = Interpreter(tfliteModel!!, tfliteOptions)
        labels = loadLabelList(pContext)
        AppLog.debug("Created a Tensorflow Lite Image Classifier.")
    }

    private fun loadLabelList(context: Context): List<String> {
        val labels = ArrayList<String>()
        // Any failure, including a missing label asset, is logged and returns the lines read so
        // far, which may be an empty list.
        try {

            val inputStream = AssetFileUtil.getInputStreamFromAssert(context, getLabelPath(), "")
            val reader = BufferedReader(InputStreamReader(inputStream))
            var currentLine: String?
            while (reader.readLine().also { currentLine = it } != null) {
                if (currentLine != null) {
                    labels.add(currentLine!!)
                }
            }
            reader.close()
        } catch (e: Throwable) {
            AppLog.error(TAG, "loadLabelList ", e)
        }
        return labels
    }

    /** Memory-map the model file in Assets.  */
    private fun loadModelFile(context: Context): MappedByteBuffer? {
        val assetFileDescriptor = AssetFileUtil.getAssetFileDescriptor(context, getModelPath(), "")
        if (assetFileDescriptor != null) {
            val inputStream = FileInputStream(assetFileDescriptor.fileDescriptor)
            val fileChannel = inputStream.channel
            val startOffset = assetFileDescriptor.startOffset
            val declaredLength = assetFileDescriptor.declaredLength
            // Maps only the asset's region, starting at startOffset for declaredLength bytes,
            // because the descriptor can point into a larger containing file.
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)
        }
        return null

    }


    /**
     * Closes the interpreter before its GPU delegate, and nulls each field so a repeated call does
     * nothing.
     */
    fun close() {
        tflite?.close()
        tflite = null
        gpuDelegate?.close()
        gpuDelegate = null
        tfliteModel = null
    }

    /** Runs inference on one image.  */
    abstract fun recognizeImage(
        index: Int, imageName: String?, pixels: ByteArray?,
        objectLabels: ArrayList<ObjectLabel>?, imageVerifies: ArrayList<ObjectLabel>?, framesVerify: FramesVerify
    ) : Int

    companion object {

        private val TAG = TFLiteBase::class.java.simpleName

        fun create(
            pContext: Context, inputData: InputData, model: Model, device: Device, numThreads: Int
        ): TFLiteBase? {
            // An unrecognized model_type yields null rather than an exception, so callers must
            // check the result.
            return if (inputData.model_type == InputData.Model.INCEPTION_V3.getName()) {
                InceptionV3Classifier(pContext, model, device, numThreads)
            } else if (inputData.model_type == InputData.Model.MOBILE_NET_SSD.getName()) {
                MobileNetSsdClassifier(pContext, model, device, numThreads)
            } else {
                null
            }
        }

    }

}
