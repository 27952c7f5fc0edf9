import android.content.Intent
import app.util.AppLog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.telephony.TelephonyManager
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.util.GpuUtils
import android.net.ConnectivityManager
import com.example.aibenchmark.ui.activity.AIBenchmarkStart
import host.AppHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start: runs the app from its launcher screen under Robolectric with the stand-in server,
 * performs the steps given in the system property start.steps (separated by ';') as a user
 * would, lets the app run on for up to 1.5 s (less when a new screen comes), and after each
 * prints the screen's activity and visible texts and writes a PNG of it under target/start.
 * Steps:
 *   tap:<view id name>      taps that view on the screen or its dialog
 *   tap:<view id name>*<n>  taps it n times in a row, with no run of the app between the taps
 *   menu:<item id name>     picks that item of the screen's menu
 *   back                    presses Back
 *   home                    leaves the top screen, as the Home key does
 *   open:<Activity>         starts that activity of the app's manifest, as another caller would
 *   wait:<ms>               lets the app run that long
 *   until:<Activity>        lets the app run until that activity is on top (at most 120 s)
 *   intent:<k=v,...>        opens the launcher screen with those extras, as another app would
 *   network:wifi|mobile|none
 *   mcc:<code>              the mobile network's country code
 * The report also prints each intent the app sent to another app ("external:"), the page a shown
 * WebView was asked to load ("page:"), the notifications the app showed since the last step
 * ("notification:") and, after open:GLInfoActivity, the GL strings the app captured ("gl:").
 * With -Dstart.log=true the app's log is printed too.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    private val out = File("target/start")
    private var shot = 0
    private var externalShown = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        out.deleteRecursively()
        out.mkdirs()
        if (System.getProperty("start.log") == "true") {
            org.robolectric.shadows.ShadowLog.stream = System.out
        }
        AppHost(app).use { host ->
            if (System.getProperty("start.log") == "true") AppLog.setShowLog(true)
            host.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            host.runUntil(2_000) { false }
            report(host, "start")
            val steps = System.getProperty("start.steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
            for (step in steps) {
                perform(host, step)
                // the app runs on for a moment, until a new screen comes; after until: it has come
                val shown = host.top
                if (!step.startsWith("until:")) host.runUntil(1_500) { host.top !== shown }
                report(host, step)
            }
        }
    }

    private fun id(name: String): Int {
        val app = RuntimeEnvironment.getApplication()
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        require(id != 0) { "no view id $name" }
        return id
    }

    private fun perform(host: AppHost, step: String) {
        val app = RuntimeEnvironment.getApplication()
        val verb = step.substringBefore(':')
        val arg = step.substringAfter(':', "")
        when (verb) {
            "tap" -> repeat(arg.substringAfter('*', "1").toInt()) {
                val name = arg.substringBefore('*')
                val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
                val view: View = dialog?.findViewById(id(name)) ?: host.top?.findViewById(id(name))
                    ?: error("no view $name on the screen")
                view.performClick()
            }
            "menu" -> shadowOf(host.top).clickMenuItem(id(arg))
            "back" -> host.top?.onBackPressed()
            "home" -> host.leave()
            "open" -> {
                val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities
                val name = activities.map { it.name }.firstOrNull { it.substringAfterLast('.') == arg }
                    ?: error("no activity $arg in the manifest")
                host.launch(Intent().setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            "wait" -> host.runUntil(arg.toLong()) { false }
            "until" -> check(host.runUntil(120_000) { host.top?.javaClass?.simpleName == arg }) { "$arg did not come" }
            "intent" -> host.launch(Intent(app, AIBenchmarkStart::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                for (pair in arg.split(',').filter { it.contains('=') }) {
                    val (key, value) = pair.split('=', limit = 2)
                    if (value == "true" || value == "false") putExtra(key, value.toBoolean()) else putExtra(key, value)
                }
            })
            "network" -> host.setNetwork(
                when (arg) {
                    "wifi" -> ConnectivityManager.TYPE_WIFI
                    "mobile" -> ConnectivityManager.TYPE_MOBILE
                    else -> -1
                }
            )
            "mcc" -> shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkOperator(arg + "01")
            else -> error("unknown step $step")
        }
    }

    /** The URLs the shown WebViews were asked to load. */
    private fun pages(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is WebView -> listOfNotNull(shadowOf(view).lastLoadedUrl)
        view is ViewGroup -> (0 until view.childCount).flatMap { pages(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun report(host: AppHost, step: String) {
        val activity = host.top
        println("== $step")
        println("screen: ${activity?.javaClass?.simpleName ?: "(none)"}")
        host.visibleTexts().forEach { println("  $it") }
        ShadowToast.getTextOfLatestToast()?.let { println("  toast: $it") }
        host.external.drop(externalShown).forEach { println("  external: ${it.action} ${it.data ?: ""}") }
        externalShown = host.external.size
        host.takeNotifications().forEach { println("  notification: $it") }
        activity?.window?.decorView?.let { decor -> pages(decor).forEach { println("  page: $it") } }
        if (step == "open:GLInfoActivity") {
            val app = RuntimeEnvironment.getApplication()
            println("  gl: ${GpuUtils.getGPURenderer(app)} | ${GpuUtils.getGPUVendor(app)} | ${GpuUtils.getGPUVersion(app)}")
        }
        val decor = activity?.window?.decorView ?: return
        if (decor.width <= 0 || decor.height <= 0) return
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // a TextureView draws only on a GPU surface and spoils a software drawing, so it is left out
        val surfaces = ArrayList<View>()
        fun collect(view: View) {
            if (view is android.view.TextureView && view.visibility == View.VISIBLE) surfaces.add(view)
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(decor)
        surfaces.forEach { it.visibility = View.INVISIBLE }
        decor.draw(canvas)
        surfaces.forEach { it.visibility = View.VISIBLE }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            canvas.save()
            canvas.translate((decor.width - dialog.width) / 2f, (decor.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        val file = File(out, "%02d-%s.png".format(shot++, activity.javaClass.simpleName))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: ${file.path}")
    }
}
