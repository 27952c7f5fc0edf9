package app.util

import android.content.Context
import com.example.ai.entity.FramesVerify
import com.example.ai.entity.ObjectLabel
import com.example.ai.entity.ObjectVerify
import com.example.ai.tflite.TFLiteBase
import java.nio.ByteBuffer

/**
 * Image classification with Inception V3 (quantized): a frame of 299 x 299 RGB bytes gives one
 * confidence per class. The three best classes become the frame's objects, best first, each
 * with its label's group and the group the image should get.
 */
class InceptionV3Classifier(pContext: Context, model: Model, device: Device, numThreads: Int) :
    TFLiteBase(pContext, model, device, numThreads) {

    override fun getModelPath(): String = "inceptionv3.tflite"

    override fun getLabelPath(): String = "labels_inceptionv3.txt"

    override fun recognizeImage(
        index: Int, imageName: String?, pixels: ByteArray?,
        objectLabels: ArrayList<ObjectLabel>?, imageVerifies: ArrayList<ObjectLabel>?, framesVerify: FramesVerify
    ): Int {
        val interpreter = tflite ?: return -1
        if (pixels == null) return -1
        val output = Array(1) { ByteArray(NUM_CLASSES) }
        val start = System.nanoTime()
        interpreter.run(ByteBuffer.wrap(pixels), output)
        framesVerify.runTime = System.nanoTime() - start
        framesVerify.frameIndex = index
        framesVerify.frameName = imageName
        framesVerify.runState = 1

        val expectedGroup = imageVerifies?.firstOrNull { it.name == imageName }?.groupId ?: -1
        val best = output[0].indices.sortedByDescending { output[0][it].toInt() and 0xFF }.take(3)
        framesVerify.objects = ArrayList(best.map { label ->
            val objectLabel = objectLabels?.getOrNull(label)
            ObjectVerify(index, label, objectLabel?.name ?: "", (output[0][label].toInt() and 0xFF) / 255f, null,
                objectLabel?.groupId ?: -1, expectedGroup)
        })
        return 0
    }

    companion object {
        const val NUM_CLASSES = 1001
    }
}
