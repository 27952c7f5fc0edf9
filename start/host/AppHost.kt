package host

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util.ApiClient
import app.util.AppConfig
import app.util.SPreferenceUtil
import com.zallemex.commonutils.downloader.DownloadService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.util.DataSource
import standin.StandInServer
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.time.Duration
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * The system around the app under Robolectric, for the start and the tests: it starts the
 * stand-in server and points the app's server setting at it, grants the permissions a user
 * would, launches the activities and runs the services the app starts, delivers activity results,
 * runs the GL renderers of the app's GLSurfaceViews once on a stand-in GL that answers
 * glGetString, and hands the pack's video frames to Robolectric's media retriever.
 */
class AppHost(val app: Application) : AutoCloseable {

    val server: StandInServer = StandInServer.start(File(app.cacheDir, "served"))

    private class Launched(val controller: ActivityController<out Activity>, val caller: Activity?, val intent: Intent) {
        var paused = false
        var stopped = false

        fun pause() {
            if (!paused) controller.pause()
            paused = true
        }

        fun stop() {
            pause()
            if (!stopped) controller.stop()
            stopped = true
        }

        fun resume() {
            if (stopped) controller.restart()
            if (paused) controller.resume()
            paused = false
            stopped = false
        }
    }

    private val stack = ArrayList<Launched>()
    private val services = HashMap<String, ServiceController<out Service>>()
    private val rendered = HashSet<GLSurfaceView>()

    /** Whether the GL renderers run; a test can hold them back. */
    var renderGl = true

    /** What the app asked other apps to show (browser, store, installer), in order. */
    val external = ArrayList<Intent>()

    /** The notifications seen since takeNotifications last ran, as "title: text", in order. */
    private val notified = ArrayList<String>()
    private val lastNotified = HashMap<Int, String>()

    init {
        SPreferenceUtil.getInstance(app).putString(ApiClient.KEY_SERVER_URL, server.url())
        // the phone's HTTP proxy setting: traffic for other hosts goes to the stand-in server, the
        // app's own server on 127.0.0.1 stays direct (http.nonProxyHosts keeps 127.* by default)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port().toString())
        shadowOf(app).grantPermissions(
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        setNetwork(ConnectivityManager.TYPE_WIFI)
        // a new process starts with no file provider roots; Robolectric keeps the last test's
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
        registerVideo()
        // the download service exists before a screen binds it, as the system would create it then
        service(Intent(app, DownloadService::class.java))
    }

    /** TYPE_WIFI, TYPE_MOBILE, or -1 for no network. */
    fun setNetwork(type: Int) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(
            if (type < 0) null
            else ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
        )
        if (type >= 0) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(
                if (type == ConnectivityManager.TYPE_WIFI) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_CELLULAR)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
        }
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.isWifiEnabled = type == ConnectivityManager.TYPE_WIFI
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also {
            if (type == ConnectivityManager.TYPE_WIFI) shadowOf(it).setInetAddress(InetAddress.getByName("192.168.1.20"))
        })
        // sticky, as the system sends it: a receiver registered later hears the current network too
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun registerVideo() {
        val pack = server.pack()
        val source = DataSource.toDataSource(app, Uri.parse(AppConfig.getVideoPath(app)))
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, pack.videoFrames().toString())
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, pack.videoDurationMs().toString())
        val durationUs = pack.videoDurationMs() * 1000
        for (i in 0 until pack.videoFrames()) {
            val pixels = pack.videoFrame(i).map { it or 0xFF000000.toInt() }.toIntArray()
            val frame = Bitmap.createBitmap(pixels, pack.videoSize(), pack.videoSize(), Bitmap.Config.ARGB_8888)
            ShadowMediaMetadataRetriever.addFrame(source, durationUs * i / pack.videoFrames(), frame)
        }
    }

    /** Installs the pack as the app's download would. */
    fun installPack() {
        server.pack().writeTo(File(AppConfig.getAIDataDir(app)))
    }

    val top: Activity?
        get() = stack.lastOrNull()?.controller?.get()

    fun launch(intent: Intent): Activity {
        val caller = top
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val below = stack.lastOrNull()
        below?.pause()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        below?.stop()
        stack.add(Launched(controller, caller, intent))
        return controller.get()
    }

    /** The running service the intent names; a new one is created, and bound to when it binds. */
    private fun service(intent: Intent): ServiceController<out Service> {
        val name = intent.component!!.className
        return services.getOrPut(name) {
            Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create().also { controller ->
                controller.get().onBind(intent)?.let { shadowOf(app).setComponentNameAndServiceForBindService(intent.component, it) }
            }
        }
    }

    /** One round of the system's work, then the main looper runs for the given time. */
    fun pump(millis: Long = 50) {
        // finished activities go, and the one below comes back, with its result
        for (launched in stack.toList().reversed()) {
            val activity = launched.controller.get()
            if (!activity.isFinishing) continue
            val index = stack.indexOf(launched)
            stack.remove(launched)
            val wasTop = index == stack.size
            if (wasTop && !activity.isDestroyed) launched.pause()
            // only an activity started for a result has one to deliver; for the others this throws
            launched.caller?.takeIf { !it.isFinishing && !it.isDestroyed }?.let { caller ->
                runCatching { shadowOf(caller).receiveResult(launched.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent) }
            }
            if (wasTop) stack.lastOrNull()?.takeIf { !it.controller.get().isFinishing }?.resume()
            if (!activity.isDestroyed) {
                launched.stop()
                launched.controller.destroy()
            }
        }
        // activities and services the app started
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            if (intent.component?.packageName == app.packageName) launch(intent) else external.add(intent)
        }
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            service(intent).withIntent(intent).startCommand(0, 1)
        }
        for ((name, controller) in services.toList()) {
            if (shadowOf(controller.get()).isStoppedBySelf && shadowOf(app).boundServiceConnections.isEmpty()) {
                controller.destroy()
                services.remove(name)
            }
        }
        if (renderGl) top?.let { renderGl(it.window.decorView) }
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (shown in notifications.activeNotifications) {
            val extras = shown.notification.extras
            val text = "${extras.getCharSequence(Notification.EXTRA_TITLE)}: ${extras.getCharSequence(Notification.EXTRA_TEXT)}"
            if (lastNotified.put(shown.id, text) != text) notified.add(text)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        Thread.sleep(10)
    }

    /** The user leaves the top screen (Home): it pauses and stops. */
    fun leave() {
        stack.lastOrNull()?.stop()
    }

    /** Pumps until the condition holds; false when it does not within the time. */
    fun runUntil(timeoutMillis: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            pump()
            if (condition()) return true
        }
        return condition()
    }

    fun takeNotifications(): List<String> = ArrayList(notified).also { notified.clear() }

    fun service(cls: Class<out Service>): Service? = services[cls.name]?.get()

    private fun renderGl(view: View) {
        if (view is GLSurfaceView && rendered.add(view)) {
            val field = GLSurfaceView::class.java.getDeclaredField("mRenderer").apply { isAccessible = true }
            (field.get(view) as GLSurfaceView.Renderer?)?.let { renderer ->
                renderer.onSurfaceCreated(GL, object : EGLConfig() {})
                renderer.onSurfaceChanged(GL, view.width, view.height)
                renderer.onDrawFrame(GL)
            }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) renderGl(view.getChildAt(i))
    }

    /** The texts the top screen shows. */
    fun visibleTexts(): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        top?.let { walk(it.window.decorView) }
        org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { walk(it) }
        return texts
    }

    override fun close() {
        for (launched in stack.reversed()) {
            runCatching {
                launched.stop()
                launched.controller.destroy()
            }
        }
        stack.clear()
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        server.close()
    }

    companion object {
        const val GL_RENDERER = "Stand-in GL renderer"
        const val GL_VENDOR = "Stand-in GL vendor"
        const val GL_VERSION = "OpenGL ES 3.2 stand-in"
        const val GL_EXTENSIONS = "GL_OES_standin GL_EXT_standin"

        /** A GL that draws nothing and names itself in glGetString. */
        val GL: GL10 = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, method, args ->
            if (method.name == "glGetString") {
                when (args[0] as Int) {
                    GL10.GL_RENDERER -> GL_RENDERER
                    GL10.GL_VENDOR -> GL_VENDOR
                    GL10.GL_VERSION -> GL_VERSION
                    GL10.GL_EXTENSIONS -> GL_EXTENSIONS
                    else -> null
                }
            } else null
        } as GL10
    }
}
