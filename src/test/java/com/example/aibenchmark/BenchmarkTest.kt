/*
 * Drives the whole benchmark under Robolectric and checks how it ends, which screens it shows and
 * the scores it stores by id. The class listens on the local channel for the two end actions and
 * collects them in ends. runUntilEnd polls the top screen, records each new screen name and calls
 * a hook the first time a name appears. Score items 1 and 2 belong to the image test and 3 and 4
 * to the video test; 100, 101 and 102 are the sums checked below.
 */
package com.example.aibenchmark

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.RectF
import android.os.Looper
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util.AiTestUtil
import com.example.ai.entity.FramesVerify
import com.example.ai.entity.ObjectVerify
import com.example.ai.entity.TestResult
import com.example.aibenchmark.service.BenchmarkService
import com.example.aibenchmark.ui.activity.ImageClassificationActivity
import com.example.aibenchmark.ui.activity.ObjectDetectionActivity
import com.zallemex.commonutils.jni.CommonJni
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** The benchmark run on TensorFlow Lite (this machine's platform): both tests, scores, report. */
@RunWith(RobolectricTestRunner::class)
class BenchmarkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = AppHost(app)
    /**
     * Every end action received, in order; tests compare the whole list, so a second end or a
     * different end fails them.
     */
    private val ends = CopyOnWriteArrayList<String>()
    /**
     * LinkedHashSet.add returns false for a name already seen, which makes onScreen fire once per
     * screen name.
     */
    private val screens = LinkedHashSet<String>()

    init {
        host.installPack()
        // The receiver is registered in init, before any test starts the service, so no end
        // broadcast is missed. The filter matches only by action, so action is never null here.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                ends.add(intent.action!!)
            }
        }, IntentFilter().apply {
            addAction(BenchmarkService.ACTION_TEST_FINISHED)
            addAction(BenchmarkService.ACTION_TEST_STOP)
        })
    }

    @After
    fun stop() = host.close()

    private fun score(id: Int) = CommonJni.getScore(app, id)

    private fun runUntilEnd(onScreen: (String) -> Unit = {}) {
        // Each poll takes the top screen's simple class name; polling stops once any end action
        // has arrived, and the assertion fails if none comes within the 90_000 limit.
        assertTrue(host.runUntil(90_000) {
            host.top?.javaClass?.simpleName?.let { if (screens.add(it)) onScreen(it) }
            ends.isNotEmpty()
        })
    }

    @Test
    fun runScoresBothTestsStoresAndReportsThem() {
        BenchmarkService.startService(app, BenchmarkService.ACTION_BENCH_START)
        runUntilEnd()
        assertEquals(listOf(BenchmarkService.ACTION_TEST_FINISHED), ends)
        assertTrue(screens.containsAll(listOf(ImageClassificationActivity::class.java.simpleName, ObjectDetectionActivity::class.java.simpleName)))
        // 6 of the 7 images are sorted into their group; 7 of the 8 video frames find the box
        assertEquals(857, score(2))
        // 7 of 8 frames out of 1000 gives 875; the 857 above is 6/7 of 1000, which is 857.1, kept
        // as a whole number.
        assertEquals(875, score(4))
        assertTrue(score(1) > 0 && score(3) > 0)
        // Item 100 is the image test's total (items 1 and 2), 101 the video test's (items 3 and
        // 4), and 102 the sum of both.
        assertEquals(score(1) + score(2), score(100))
        assertEquals(score(3) + score(4), score(101))
        assertEquals(score(100) + score(101), score(102))
        // The report may arrive after the end broadcast, so the test polls for it; single() also
        // fails if more than one report came.
        assertTrue(host.runUntil(5_000) { host.server.reports().isNotEmpty() })
        assertTrue(host.server.reports().single().contains("\"score102\":${score(102)}"))
    }

    @Test
    fun leavingTheClassificationScreenScoresItEmpty() {
        BenchmarkService.startService(app, BenchmarkService.ACTION_BENCH_START)
        // Leaving the classification screen the first time it shows sets both of its items to 0,
        // while detection still runs and scores 875, so the total equals the video test's sum
        // alone.
        runUntilEnd { if (it == ImageClassificationActivity::class.java.simpleName) host.leave() }
        assertEquals(listOf(BenchmarkService.ACTION_TEST_FINISHED), ends)
        assertEquals(0, score(1))
        assertEquals(0, score(2))
        assertEquals(875, score(4))
        assertEquals(score(101), score(102))
    }

    @Test
    fun benchStopEndsWithTestStop() {
        BenchmarkService.startService(app, BenchmarkService.ACTION_BENCH_START)
        // Asking for BENCH_STOP while classification shows ends the run with TEST_STOP alone,
        // stops the service, and never reaches the detection screen.
        runUntilEnd { if (it == ImageClassificationActivity::class.java.simpleName) BenchmarkService.startService(app, BenchmarkService.ACTION_BENCH_STOP) }
        assertEquals(listOf(BenchmarkService.ACTION_TEST_STOP), ends)
        assertFalse(BenchmarkService.isRunning)
        assertFalse(screens.contains(ObjectDetectionActivity::class.java.simpleName))
    }

    @Test
    fun detectionScreenOpenedBeforeTheOldOneGoesStillHearsTheTest() {
        // Two detection screens are set up before the first is destroyed, and the start broadcast
        // must still reach the second and hide its object_detection_load view. Destroying one
        // screen must therefore not take away the other's receiver.
        val old = Robolectric.buildActivity(ObjectDetectionActivity::class.java).setup()
        val new = Robolectric.buildActivity(ObjectDetectionActivity::class.java).setup()
        old.pause().stop().destroy()
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(BenchmarkService.ACTION_BENCH_OBJECT_DETECTION_START))
        // LocalBroadcastManager delivers through the main looper, so idling it runs the receiver
        // before the view is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, new.get().findViewById<View>(R.id.object_detection_load).visibility)
    }

    /**
     * Builds a frame with the given index, run state and objects; the other arguments are fixed
     * for every test frame.
     */
    private fun frame(index: Int, runState: Int, vararg objects: ObjectVerify) =
        FramesVerify(index, "", 1_000_000, runState, 1f, arrayListOf(*objects))

    @Test
    fun scoringRules() {
        // classification: the best guess must lie in the image's group, on a frame that ran
        val right = frame(0, 1, ObjectVerify(0, 3, "rose", 0.9f, null, 1, 1))
        val wrongGroup = frame(1, 1, ObjectVerify(1, 4, "tulip", 0.9f, null, 1, 0))
        val failed = frame(2, -1, ObjectVerify(2, 3, "rose", 0.9f, null, 1, 1))
        val unknownImage = frame(3, 1, ObjectVerify(3, 3, "rose", 0.9f, null, -1, -1))
        // failed is the same guess as right except for run state -1, so a frame that did not run
        // never counts, however good its guess.
        assertEquals(listOf(true, false, false, false), listOf(right, wrongGroup, failed, unknownImage).map { AiTestUtil.isRight(it) })
        val run = TestResult().apply { frames = arrayListOf(right, wrongGroup); runTime = 2_000_000_000 }
        // With 1 of the 2 frames right, the accuracy item becomes 500.
        AiTestUtil.scoreImageTest(app, run, false)
        assertEquals(500, score(2))
        assertEquals(10, score(1))
        // true as the last argument scores the run as empty: both items become 0 whatever the
        // frames hold.
        AiTestUtil.scoreImageTest(app, run, true)
        assertEquals(0, score(1))
        assertEquals(0, score(2))

        // detection: overlap with the expected box of the same label; weak guesses do not count
        val box = RectF(0.1f, 0.1f, 0.5f, 0.5f)
        val expected = frame(0, 1, ObjectVerify(0, 7, "car", 1f, box))
        assertEquals(1f, AiTestUtil.frameIou(frame(0, 1, ObjectVerify(0, 7, "car", 0.9f, RectF(box))), expected))
        // The box is identical but the confidence is 0.4, and the result is 0, so a weak guess is
        // dropped before any overlap is measured.
        assertEquals(0f, AiTestUtil.frameIou(frame(0, 1, ObjectVerify(0, 7, "car", 0.4f, RectF(box))), expected))
        assertEquals(0f, AiTestUtil.frameIou(frame(0, 1, ObjectVerify(0, 8, "bus", 0.9f, RectF(box))), expected))
        // The guess is a square of side 0.2 (area 0.04) inside the expected square of side 0.4
        // (area 0.16), so the overlap is 0.04 / 0.16 = 0.25.
        assertEquals(0.25f, AiTestUtil.frameIou(frame(0, 1, ObjectVerify(0, 7, "car", 0.9f, RectF(0.1f, 0.1f, 0.3f, 0.3f))), expected), 1e-6f)
        // Two frames with no objects compare as a full match.
        assertEquals(1f, AiTestUtil.frameIou(frame(0, 1), frame(0, 1)))
        // An empty result scored with true leaves both video items at 0.
        AiTestUtil.scoreVideoTest(app, TestResult(), null, true)
        assertEquals(0, score(3))
        assertEquals(0, score(4))
    }
}
