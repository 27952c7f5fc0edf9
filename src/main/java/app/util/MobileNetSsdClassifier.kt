/*
 * Runs one frame through the inherited tflite interpreter and times the call in nanoseconds. It
 * then fills the FramesVerify with the frame's index, its name, run state 1 and the detected
 * objects.
 */
package app.util

import android.graphics.RectF
import android.content.Context
import com.example.ai.entity.FramesVerify
import com.example.ai.entity.ObjectLabel
import com.example.ai.entity.ObjectVerify
import com.example.ai.tflite.TFLiteBase
import java.nio.ByteBuffer

/**
 * Object detection with MobileNet SSD: a frame of 300 x 300 RGB bytes gives up to ten boxes
 * (left, top, right, bottom from 0 to 1), each with a class and a score; they become the frame's
 * objects.
 */
class MobileNetSsdClassifier(pContext: Context, model: Model, device: Device, numThreads: Int) :
    TFLiteBase(pContext, model, device, numThreads) {

    override fun getModelPath(): String = "mobilenetssd.tflite"

    override fun getLabelPath(): String = "labels_mobilenetssd.txt"

    override fun recognizeImage(
        index: Int, imageName: String?, pixels: ByteArray?,
        objectLabels: ArrayList<ObjectLabel>?, imageVerifies: ArrayList<ObjectLabel>?, framesVerify: FramesVerify
    ): Int {
        // With no interpreter or no pixels it returns -1 and leaves framesVerify untouched; after
        // a run it returns 0.
        val interpreter = tflite ?: return -1
        if (pixels == null) return -1
        val boxes = Array(1) { Array(MAX_DETECTIONS) { FloatArray(4) } }
        val classes = Array(1) { FloatArray(MAX_DETECTIONS) }
        val scores = Array(1) { FloatArray(MAX_DETECTIONS) }
        val count = FloatArray(1)
        val start = System.nanoTime()
        // Outputs are matched by index: 0 boxes, 1 classes, 2 scores, 3 the number of detections.
        interpreter.runForMultipleInputsOutputs(arrayOf(ByteBuffer.wrap(pixels)), mapOf(0 to boxes, 1 to classes, 2 to scores, 3 to count))
        framesVerify.runTime = System.nanoTime() - start
        framesVerify.frameIndex = index
        framesVerify.frameName = imageName
        framesVerify.runState = 1
        // The count arrives as a float and is truncated, then capped at MAX_DETECTIONS: a reported
        // 12.0 still yields ten objects, and 0.0 yields an empty list.
        framesVerify.objects = ArrayList((0 until minOf(count[0].toInt(), MAX_DETECTIONS)).map { i ->
            val label = classes[0][i].toInt()
            val box = boxes[0][i]
            // A class index outside the label list, or no list at all, gives an empty name.
            ObjectVerify(index, label, objectLabels?.getOrNull(label)?.name ?: "", scores[0][i], RectF(box[0], box[1], box[2], box[3]))
        })
        return 0
    }

    companion object {
        const val MAX_DETECTIONS = 10
    }
}
