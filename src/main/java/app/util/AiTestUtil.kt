package app.util

import android.content.Context
import android.graphics.RectF
import com.example.ai.InputData
import com.example.ai.entity.FramesVerify
import com.example.ai.entity.TestResult
import com.zallemex.commonutils.jni.CommonJni
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Scores a test run. Speed: frames per second of inference, times SPEED_FACTOR. Accuracy: the
 * share of right frames (image classification) or the mean overlap of the found boxes with the
 * expected ones (object detection), times ACCURACY_FACTOR. The item scores go to CommonJni, the
 * averages and the frames to TestResultUtil. An interrupted run scores 0.
 */
object AiTestUtil {

    private const val SPEED_FACTOR = 10
    private const val ACCURACY_FACTOR = 1000

    /** Detections below this confidence do not count. */
    const val MIN_CONFIDENCE = 0.5f

    /** A frame whose overlap is below this counts as an error. */
    private const val MIN_IOU = 0.5f

    fun applyModelSettings(context: Context, inputData: InputData) {
        NightModeHelper.runModel.takeIf { it.isNotEmpty() }?.let { inputData.runModel = it }
        NightModeHelper.runTime.takeIf { it.isNotEmpty() }?.let { inputData.runtime = it }
    }

    private fun speedScore(testResult: TestResult, frames: Int): Int =
        if (frames == 0 || testResult.runTime <= 0) 0
        else (frames * 1e9 / testResult.runTime * SPEED_FACTOR).roundToInt()

    private fun averageMs(testResult: TestResult, frames: Int): Float =
        if (frames == 0) 0f else testResult.runTime / 1e6f / frames

    /** A frame is right when it ran and its best guess lies in the group its image belongs to. */
    fun isRight(frame: FramesVerify): Boolean {
        val best = frame.objects?.firstOrNull() ?: return false
        return frame.runState > -1 && best.testGroupId >= 0 && best.groupId == best.testGroupId
    }

    fun scoreImageTest(context: Context, testResult: TestResult, interrupted: Boolean) {
        val frames = if (interrupted) emptyList() else testResult.frames ?: emptyList<FramesVerify>()
        val right = frames.filter { isRight(it) }
        val errors = ArrayList(frames.filter { !isRight(it) })
        val accuracy = if (frames.isEmpty()) 0 else right.size * ACCURACY_FACTOR / frames.size
        CommonJni.saveScore(context, CommonJni.BID_ImageClassification_Speed, speedScore(testResult, frames.size))
        CommonJni.saveScore(context, CommonJni.BID_ImageClassification_Accuracy, accuracy)
        if (!NightModeHelper.saveBenchmarkResult) return
        TestResultUtil.setImageClassificationAvgTime(context, averageMs(testResult, frames.size))
        TestResultUtil.setImageClassificationAvgConfidence(context,
            if (right.isEmpty()) 0f else right.map { it.objects!!.first().confidence }.average().toFloat())
        TestResultUtil.setImageClassificationErrorCount(context, errors.size)
        TestResultUtil.setImageClassificationError(errors)
        TestResultUtil.setImageClassificationRun(ArrayList(frames))
    }

    fun iou(a: RectF, b: RectF): Float {
        val w = min(a.right, b.right) - max(a.left, b.left)
        val h = min(a.bottom, b.bottom) - max(a.top, b.top)
        if (w <= 0 || h <= 0) return 0f
        val inter = w * h
        return inter / (a.width() * a.height() + b.width() * b.height() - inter)
    }

    /**
     * The mean, over the expected objects of the frame, of the best overlap with a found object
     * of the same label; a frame with nothing expected scores 1 when nothing is found.
     */
    fun frameIou(frame: FramesVerify, expected: FramesVerify?): Float {
        val found = (frame.objects ?: emptyList()).filter { it.confidence > MIN_CONFIDENCE && it.confidenceRect != null }
        val wanted = expected?.objects ?: emptyList()
        if (frame.runState <= -1) return 0f
        if (wanted.isEmpty()) return if (found.isEmpty()) 1f else 0f
        return wanted.map { want ->
            found.filter { it.labelIndex == want.labelIndex }.maxOfOrNull { iou(it.confidenceRect!!, want.confidenceRect) } ?: 0f
        }.average().toFloat()
    }

    fun scoreVideoTest(context: Context, testResult: TestResult, verifies: ArrayList<FramesVerify>?, interrupted: Boolean) {
        val frames = if (interrupted) emptyList() else testResult.frames ?: emptyList<FramesVerify>()
        val overlaps = frames.map { frame -> frameIou(frame, verifies?.firstOrNull { it.frameIndex == frame.frameIndex }) }
        val averageIou = if (overlaps.isEmpty()) 0f else overlaps.average().toFloat()
        val errors = ArrayList(frames.filterIndexed { i, _ -> overlaps[i] < MIN_IOU })
        CommonJni.saveScore(context, CommonJni.BID_ObjectDetection_Speed, speedScore(testResult, frames.size))
        CommonJni.saveScore(context, CommonJni.BID_ObjectDetection_Accuracy, (averageIou * ACCURACY_FACTOR).roundToInt())
        if (!NightModeHelper.saveBenchmarkResult) return
        TestResultUtil.setObjectDetectionAvgTime(context, averageMs(testResult, frames.size))
        TestResultUtil.setObjectDetectionAvgIOU(context, averageIou)
        TestResultUtil.setObjectDetectionErrorCount(context, errors.size)
        TestResultUtil.setObjectDetectionError(errors)
        TestResultUtil.setObjectDetectionRun(ArrayList(frames))
    }
}
