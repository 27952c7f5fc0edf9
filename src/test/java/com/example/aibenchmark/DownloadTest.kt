/*
 * Exercises the download service through its bound DownloadService2 interface, files placed in
 * host.server's files folder, and the shadow of the notification manager. serve writes seeded
 * random bytes, so each test knows the exact content to expect. bind waits for the connection to
 * hand over the interface, and download builds a DownloadInfo and starts it with one shared
 * callback that records words in events. Tests then poll host.runUntil and compare bytes,
 * notifications and events.
 */
package com.example.aibenchmark

import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.os.IBinder
import android.view.View
import app.util.DownloadService2
import app.util.DownloadServiceCallback
import com.zallemex.commonutils.R
import com.zallemex.commonutils.downloader.DownloadInfo
import com.zallemex.commonutils.downloader.DownloadService
import com.zallemex.commonutils.downloader.DownloadStopActivity
import com.zallemex.commonutils.downloader.ExampleActivity
import host.AppHost
import yu.ZipUtil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

/** The download service: blocks from the stand-in server, progress, stop, pause and resume, the example screen. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = AppHost(app)
    private val events = CopyOnWriteArrayList<String>()
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private lateinit var service: DownloadService2

    private val callback = object : DownloadServiceCallback.DownloadServiceCallbackStub() {
        // Tests read the recorded words, not the method names: onStarted gives progress with the
        // info's status, onUpdated gives done, and onFinished gives interrupted.
        override fun onStarted(info: DownloadInfo) { events.add("progress ${info.status}") }
        override fun onUpdated(info: DownloadInfo) { events.add("done") }
        override fun onFinished() { events.add("interrupted") }
    }

    @After
    fun stop() = host.close()

    private fun serve(name: String, size: Int): ByteArray =
        Random(size).nextBytes(size).also { File(host.server.filesDir(), name).writeBytes(it) }

    private fun bind() {
        app.bindService(Intent(app, DownloadService::class.java), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                // asInterface turns the binder into the service interface; bind returns only after
                // this has run, within 5_000.
                service = DownloadService2.DownloadServiceStub.asInterface(binder)
            }
            override fun onServiceDisconnected(name: ComponentName) {}
        }, Context.BIND_AUTO_CREATE)
        assertTrue(host.runUntil(5_000) { ::service.isInitialized })
    }

    private fun download(name: String, saveDir: File?): DownloadInfo = DownloadInfo().also {
        it.url = host.server.url() + "files/" + name
        it.fileName = name
        // A null folder becomes an empty save path.
        it.savePath = saveDir?.path ?: ""
        it.title = name
        service.startDownload(it, callback)
    }

    @Test
    fun boundScreenDownloadsAFileOfSeveralBlocks() {
        val data = serve("data.bin", 400_000)
        host.server.throttle(400_000)
        bind()
        val dir = File(app.cacheDir, "saved")
        download("data.bin", dir)
        var notified = false
        assertTrue(host.runUntil(30_000) {
            // notified is latched, because the notification shows while the download runs and must
            // be gone once it is done.
            notified = notified || notifications.allNotifications.isNotEmpty()
            events.contains("done")
        })
        assertTrue(notified)
        // Some progress event must carry a status other than 100, so progress was reported before
        // the end.
        assertTrue(events.any { it.startsWith("progress") && it != "progress 100" })
        assertArrayEquals(data, File(dir, "data.bin").readBytes())
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun stopScreenEndsTheDownloadAndItsNotification() {
        serve("big.bin", 600_000)
        host.server.throttle(20_000)
        bind()
        val info = download("big.bin", File(app.cacheDir, "saved"))
        assertTrue(host.runUntil(10_000) { events.any { it.startsWith("progress") } && notifications.allNotifications.isNotEmpty() })
        // The stop screen gets the url as an extra; pressing its dialog's negative button ends
        // that download.
        host.launch(Intent(app, DownloadStopActivity::class.java).putExtra("url", info.url))
        assertTrue(host.runUntil(5_000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        (ShadowDialog.getLatestDialog() as ProgressDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The stop shows up as interrupted, after which the url is no longer downloading and no
        // notification is left.
        assertTrue(host.runUntil(10_000) { events.contains("interrupted") })
        assertFalse(service.isDownloading(info.url))
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun lostNetworkPausesAndRegainedNetworkResumes() {
        val data = serve("paused.bin", 300_000)
        host.server.throttle(60_000)
        bind()
        // Wi-Fi is set and pumped before the download starts, so the download begins on a
        // connected network.
        host.setNetwork(ConnectivityManager.TYPE_WIFI)
        host.pump()
        val dir = File(app.cacheDir, "saved")
        val info = download("paused.bin", dir)
        assertTrue(host.runUntil(10_000) { events.any { it.startsWith("progress") } })
        // setNetwork(-1) takes the network away, and the service must stop downloading within
        // 5_000.
        host.setNetwork(-1)
        assertTrue(host.runUntil(5_000) { !service.isDownloading(info.url) })
        // A condition that is never true just lets the 1_000 limit pass, giving a download that
        // kept going time to change the file.
        host.runUntil(1_000) { false }
        val file = File(dir, "paused.bin")
        assertFalse(file.readBytes().contentEquals(data))
        // Removing the throttle lets the resumed download finish within the 20_000 the test waits.
        host.server.throttle(0)
        host.setNetwork(ConnectivityManager.TYPE_WIFI)
        assertTrue(host.runUntil(5_000) { service.isDownloading(info.url) })
        // The file must end equal, byte for byte, to the served data, so the part kept from before
        // the pause and the part fetched after it join up.
        assertTrue(host.runUntil(20_000) { file.readBytes().contentEquals(data) })
    }

    @Test
    fun exampleScreenDownloadsBothFilesFromOtherHostsAndHandsThemToTheInstaller() {
        // The example screen's button fetches two files from other hosts, whose bytes lie under
        // stubs/server/hosts by path, and hands each finished file on as an intent that
        // host.external collects.
        val screen = host.launch(Intent(app, ExampleActivity::class.java))
        host.pump()
        screen.findViewById<View>(R.id.buttonDownload).performClick()
        var notified = false
        assertTrue(host.runUntil(20_000) {
            notified = notified || notifications.allNotifications.isNotEmpty()
            // The loop ends only when both intents have arrived and no notification is left.
            host.external.size == 2 && notifications.allNotifications.isEmpty()
        })
        assertTrue(notified)
        val kept = listOf("files.example/soft/benchmark_v7_3d.apk", "dl.example/android/tg/browser_h5.apk")
        for (path in kept) {
            val name = path.substringAfterLast('/')
            assertArrayEquals(File("stubs/server/hosts/$path").readBytes(), File(app.externalCacheDir, "Download/$name").readBytes())
        }
        // Only the set of names is compared, so the order in which the two finish does not matter.
        assertEquals(kept.map { it.substringAfterLast('/') }.toSet(), host.external.map { it.data!!.lastPathSegment }.toSet())
        for (install in host.external) {
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // A content scheme means the installer gets each file through a content provider, not
            // as a file path.
            assertEquals("content", install.data!!.scheme)
        }
    }

    @Test
    fun zippedFolderUnzipsWholeAndLeavesNoFileOpen() {
        val root = File(app.cacheDir, "zipped")
        val folder = File(root, "data").apply { mkdirs() }
        File(folder, "a.bin").writeBytes(Random(1).nextBytes(10_000))
        File(folder, "b.txt").writeText("b")
        // The zip holds the folder itself, since unzipping into out gives out/data/a.bin.
        ZipUtil.zipFolder(folder.path, File(root, "data.zip").path)
        assertTrue(ZipUtil.unZipFolder(File(root, "data.zip").path, File(root, "out").path))
        assertArrayEquals(File(folder, "a.bin").readBytes(), File(root, "out/data/a.bin").readBytes())
        assertEquals("b", File(root, "out/data/b.txt").readText())
        // Any stream that zipFolder or unZipFolder left open under root would show up in this
        // list.
        assertEquals(emptyList<String>(), openFiles(root.path))
    }

    @Test
    fun serverErrorAndUnknownAddressEndAsInterrupted() {
        serve("broken.bin", 10_000)
        // A 500 on the file and an address with no file behind it both end through onFinished, and
        // neither ever reaches done.
        host.server.failWith("/files/broken.bin", 500)
        bind()
        download("broken.bin", File(app.cacheDir, "saved"))
        assertTrue(host.runUntil(10_000) { events.contains("interrupted") })
        val missing = download("missing.bin", File(app.cacheDir, "saved"))
        // The count reaching 2 shows that each failure gave its own interrupted event.
        assertTrue(host.runUntil(10_000) { events.count { it == "interrupted" } == 2 })
        assertFalse(service.isDownloading(missing.url))
        assertFalse(events.contains("done"))
    }
}
