/*
 * Exercises the start button on the main screen against host.server, whose answers the tests can
 * fail for a chosen path. Tapping start leads through a network check, a consent dialog when off
 * Wi-Fi, a download of the pack zip, its unpacking into the AI data directory and a size and
 * digest check; only then is BenchmarkService up. Tests that get the benchmark running wait
 * afterwards until its task threads end. check() calls MainViewModel.checkResource directly with a
 * callback that records its answer.
 */
package com.example.aibenchmark

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import app.util.AppConfig
import app.util.BenchmarkStateHolder
import androidx.core.util.Consumer
import app.util.MainViewModel
import app.util.TestProgressListener
import app.util.TestStartFragment
import com.example.aibenchmark.service.BenchmarkService
import com.example.aibenchmark.ui.activity.MainActivity
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The start button: the data pack is checked, downloaded and installed, then the test starts. */
@RunWith(RobolectricTestRunner::class)
class StartButtonTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = AppHost(app)
    /**
     * Directory the pack is unpacked into; tests check its files and whether it was created at
     * all.
     */
    private val pack = File(AppConfig.getAIDataDir(app))

    @After
    fun stop() = host.close()

    /** Taps start on the main screen; returns the device name it shows. */
    private fun tapStart(): String {
        host.launch(Intent(app, MainActivity::class.java))
        // Runs the looper for a second, with a condition that never holds, so the screen is laid
        // out before the start view is read and clicked.
        host.runUntil(1_000) { false }
        val name = host.top!!.findViewById<TextView>(R.id.test_start_device_model).text.toString()
        host.top!!.findViewById<TextView>(R.id.test_start_test).performClick()
        return name
    }

    private fun benchmarkStarted() = host.service(BenchmarkService::class.java) != null

    /** Lets the started test run to its end, so that no thread of it reaches the next test's screens. */
    private fun runBenchmarkToItsEnd() {
        // Polls for up to 90 seconds until no live thread is a BenchmarkTask.
        assertTrue(host.runUntil(90_000) { Thread.getAllStackTraces().keys.none { it is BenchmarkService.BenchmarkTask } })
    }

    @Test
    fun missingPackIsDownloadedInstalledCheckedThenTheTestStarts() {
        assertEquals("Robolectric Reference Phone", tapStart())
        assertTrue(host.runUntil(60_000) { benchmarkStarted() })
        assertTrue(File(pack, "images.json").exists())
        // The downloaded zip is deleted once its content is in place.
        assertFalse(File(AppConfig.getAIZip(app)).exists())
        runBenchmarkToItsEnd()
    }

    @Test
    fun damagedPackFailsTheCheckAndIsDownloadedAgain() {
        host.installPack()
        val video = File(pack, "mobilenetssd.pretreated")
        // Zeros of the same length keep the file size right, so only the digest can reveal the
        // damage.
        video.writeBytes(ByteArray(video.length().toInt()))
        tapStart()
        assertTrue(host.runUntil(60_000) { benchmarkStarted() })
        // The file now matches the server's copy byte for byte, so it was fetched again.
        assertTrue(host.server.pack().files()["mobilenetssd.pretreated"]!!.contentEquals(video.readBytes()))
        runBenchmarkToItsEnd()
    }

    @Test
    fun interruptedPackDownloadGivesTheButtonBackAndEndsTheBusyState() {
        // A 500 answer for the zip interrupts the download.
        host.server.failWith("/pack/aitutupack.zip", 500)
        tapStart()
        // the screen unbinds the download service when the download is interrupted
        assertTrue(host.runUntil(20_000) { shadowOf(app).unboundServiceConnections.any { it is TestStartFragment } })
        assertEquals(app.getString(R.string.start_test), host.top!!.findViewById<TextView>(R.id.test_start_test).text.toString())
        assertFalse(BenchmarkStateHolder.isRunning)
        assertFalse(benchmarkStarted())
    }

    @Test
    fun withoutNetworkOnlyTheTipShows() {
        // With this network setting the tip is the network_error toast, nothing is downloaded and
        // the pack directory is never created.
        host.setNetwork(-1)
        tapStart()
        host.runUntil(5_000) { false }
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        assertFalse(benchmarkStarted())
        assertFalse(pack.exists())
    }

    @Test
    fun offWifiTheDownloadWaitsForConsent() {
        host.setNetwork(ConnectivityManager.TYPE_MOBILE)
        tapStart()
        assertTrue(host.runUntil(10_000) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        // Two more seconds show that nothing is downloaded while the dialog waits for an answer.
        host.runUntil(2_000) { false }
        assertFalse(File(AppConfig.getAIZip(app)).exists())
        assertFalse(pack.exists())
        ShadowAlertDialog.getLatestAlertDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(host.runUntil(60_000) { benchmarkStarted() })
        runBenchmarkToItsEnd()
    }

    private fun check(): Boolean? {
        // Stays null if checkResource gives no answer within 20 seconds.
        var result: Boolean? = null
        MainViewModel().checkResource(app, object : TestProgressListener<Int> {
            override fun onStart() {}
            override fun onProgress(progress: Int) {}
            override fun onFinish() {}
            override fun onFailed() {}
        }, Consumer<Boolean> { result = it })
        host.runUntil(20_000) { result != null }
        return result
    }

    @Test
    fun checkNeedsEveryFileWithItsSizeAndDigest() {
        // With the server's pack path failing, even a complete installed pack is reported as not
        // ready, so the check depends on the server's answer.
        host.server.failWith("/pack", 404)
        host.installPack()
        assertEquals(false, check())
        host.server.clearFailures()
        assertEquals(true, check())
        // One extra byte changes both the size and the digest.
        File(pack, "images.json").appendText(" ")
        assertEquals(false, check())
        host.installPack()
        // Reinstalled first so that only the missing file can make the check fail.
        File(pack, "labels_mobilenetssd.json").delete()
        assertEquals(false, check())
    }
}
