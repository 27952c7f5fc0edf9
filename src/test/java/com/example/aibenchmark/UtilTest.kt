/*
 * Checks the helpers in app/util one by one against the real Application and plain activities
 * built by Robolectric, with native graphics so that bitmaps hold real pixels. The tests cover
 * image loading into a list cell, digests, hex and AES, URL escaping, the settings parser and the
 * state it fills in NightModeHelper, view helpers, the asset installer intent and the USB
 * receiver. Some helpers keep their state in static members, such as NightModeHelper's settings
 * and UsbDeviceReceiver.sUsbAttached, so each test reads that state right after the call that sets
 * it.
 */
package com.example.aibenchmark

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.util.AesUtils
import app.util.CustomDialog
import app.util.DigestUtils
import app.util.FullscreenUtil
import app.util.HexFormatter
import app.util.ImageOptions
import app.util.ImageViewHolder
import app.util.MarketUtil
import app.util.NightModeHelper
import app.util.SettingsPullParser
import app.util.SystemBarTint
import app.util.UrlEscape
import app.util.UsbDeviceReceiver
import app.util.VerifySignUtil
import app.util.ViewPagerScroller
import app.util.ZoomOutPageTransformer
import com.example.aibenchmark.ui.model.entity.Image
import com.zallemex.commonutils.widget.image.ImageViewAspectRatio
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The helper library in app/util. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UtilTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A plain Activity taken through its full lifecycle, so its window and decor view exist.
     */
    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun imageViewLoadsAFileWithItsPlaceholderAndTheModuleOptions() {
        val file = File(app.cacheDir, "red.jpg")
        val red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // Saved as JPEG at full quality; the colour check below still allows for small compression
        // shifts.
        file.outputStream().use { red.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val cell = FrameLayout(activity())
        val view = ImageViewAspectRatio(cell.context).apply { id = R.id.item_image_img }
        cell.addView(view, 100, 100)
        // Measured and laid out at 100 by 100 so the image loader has a size to load for.
        cell.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        cell.layout(0, 0, 100, 100)

        ImageViewHolder(cell).updateData(Image("red.jpg", file.path))
        val placeholder = (view.drawable as BitmapDrawable).bitmap
        // Before the load finishes the view shows the placeholder bitmap, whose first pixel is
        // compared with an exact colour.
        assertEquals(0xFFBDBDBD.toInt(), placeholder.getPixel(0, 0))
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to ten seconds, idling the main looper in 50 ms steps, until the drawable
        // is no longer the placeholder bitmap; the sleep gives background decoding time to run.
        while (System.currentTimeMillis() < end && (view.drawable as? BitmapDrawable)?.bitmap === placeholder) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        val loaded = (view.drawable as BitmapDrawable).bitmap
        // The centre pixel must be nearly pure red, with margins for JPEG rounding.
        val pixel = loaded.getPixel(loaded.width / 2, loaded.height / 2)
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16)
        // the app's Glide module asks for 16-bit pixels where the image has no alpha
        assertEquals(Bitmap.Config.RGB_565, loaded.config)
        // the request options name what they set
        assertEquals(R.mipmap.item_image_default, ImageOptions.fallbackIdOf(R.mipmap.item_image_default).fallbackId)
        assertEquals(R.mipmap.item_image_default, ImageOptions.errorIdOf(R.mipmap.item_image_default).errorId)
    }

    @Test
    fun digestsHexAndAesRoundTrip() {
        // Hex digests come out in lower case.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtils.sha1Hex("abc"))
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", DigestUtils.sha256Hex("abc"))
        // Bytes 0, 15, -1 and 16 cover a leading zero digit, a negative byte and a value with two
        // nonzero digits in the hex round trip.
        assertArrayEquals(byteArrayOf(0, 15, -1, 16), HexFormatter.hexToBytes(HexFormatter.toHex(byteArrayOf(0, 15, -1, 16))))
        val text = "sixteen chars!!!"
        // Sixteen characters fill exactly one AES block.
        val cipher = AesUtils.encryptToHex("secret", text)
        // The cipher differs from the plain hex of the text, so the text was encrypted.
        assertNotEquals(HexFormatter.toHex(text.toByteArray()), cipher)
        assertEquals(text, AesUtils.decryptFromHex("secret", cipher))
        // A different key does not give the text back.
        assertNotEquals(text, AesUtils.decryptFromHex("other", cipher))
        // text of any length: the last block is filled up
        assertEquals("short text", AesUtils.decryptFromHex("secret", AesUtils.encryptToHex("secret", "short text")))
        // the signing check stays in force: nothing here has the expected certificate
        assertFalse(VerifySignUtil.verifySign(app))
    }

    @Test
    fun escapeAndUnescape() {
        // Space and & become two-digit percent codes, while the euro sign becomes %u with four
        // lower-case hex digits; unescape also accepts upper-case hex.
        assertEquals("a%20b%26%u20ac", UrlEscape.escape("a b&€"))
        assertEquals("a b&€", UrlEscape.unescape("a%20b%26%u20AC"))
        val text = "日本 ?x=1&y=€"
        // Text with CJK characters, a question mark, equals signs and a euro sign survives the
        // round trip.
        assertEquals(text, UrlEscape.unescape(UrlEscape.escape(text)))
    }

    @Test
    fun settingsFileSetsTheTestItemsAndRunOptions() {
        // Item 1 is switched off and item 4 on; the run model is padded with spaces and the run
        // time is the literal text null.
        SettingsPullParser.parse(("<Settings><Items><BID_ImageClassification_Speed>0</BID_ImageClassification_Speed>" +
            "<BID_ObjectDetection_Accuracy>1</BID_ObjectDetection_Accuracy></Items>" +
            "<Run_Model> cpu </Run_Model><Run_Time>null</Run_Time><Save_Benchmark_Result>0</Save_Benchmark_Result></Settings>").byteInputStream())
        // By these assertions, BID_ImageClassification_Speed maps to item 1 and
        // BID_ObjectDetection_Accuracy to item 4.
        assertFalse(NightModeHelper.isTested(1))
        assertTrue(NightModeHelper.isTested(4))
        // The model is trimmed, and a run time of null reads as empty.
        assertEquals("cpu", NightModeHelper.runModel)
        assertEquals("", NightModeHelper.runTime)
        assertFalse(NightModeHelper.saveBenchmarkResult)
        assertTrue(NightModeHelper.isPending())
        NightModeHelper.save(app)
        NightModeHelper.setTestItemEnabled(1, true)
        NightModeHelper.save(app)
        // After reset the settings must match what the second save stored: item 1 enabled and the
        // parsed run model.
        NightModeHelper.reset(app)
        assertTrue(NightModeHelper.isTested(1))
        assertEquals("cpu", NightModeHelper.runModel)
    }

    @Test
    fun viewHelpers() {
        val activity = activity()
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val tint = SystemBarTint(activity)
        tint.setStatusBarVisible(true)
        tint.setTintColor(Color.BLUE)
        val decor = activity.window.decorView as android.view.ViewGroup
        // The tint bar is taken to be the decor view's last child.
        val bar = (0 until decor.childCount).map { decor.getChildAt(it) }.last()
        assertEquals(Color.BLUE, (bar.background as ColorDrawable).color)
        assertEquals(View.VISIBLE, bar.visibility)

        val page = View(activity)
        // At position 0.5 the transformer sets a horizontal scale of 1.5 and an alpha of 0.5.
        ZoomOutPageTransformer().transformPage(page, 0.5f)
        assertEquals(1.5f, page.scaleX)
        assertEquals(0.5f, page.alpha)

        val pager = ViewPager(activity)
        ViewPagerScroller.setScrollDuration(pager, 700)
        // Reads ViewPager's private scroller by reflection to check that it was replaced by a
        // ViewPagerScroller with the set duration.
        val scroller = ViewPager::class.java.getDeclaredField("mScroller").apply { isAccessible = true }.get(pager)
        assertEquals(700, (scroller as ViewPagerScroller).customDuration)

        FullscreenUtil.setFullscreen(activity)
        // A second call must keep the fullscreen flag set.
        FullscreenUtil.setFullscreen(activity)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)

        var clicked = 0
        // The builder sets the layout, the text and the click listener before build, and the
        // checks below run after show.
        val dialog = CustomDialog.Builder(activity).view(R.layout.dialog_privacy_policy).style(R.style.CustomDialog)
            .cancelTouchOut(false).setViewText(R.id.start_privacy_policy_desc, R.string.gdpr_message)
            .addViewOnClick(R.id.start_privacy_policy_ok, View.OnClickListener { clicked++ }).build()
        dialog.show()
        assertEquals(app.getString(R.string.gdpr_message), dialog.findViewById<TextView>(R.id.start_privacy_policy_desc).text.toString())
        dialog.findViewById<View>(R.id.start_privacy_policy_ok).performClick()
        assertEquals(1, clicked)
    }

    @Test
    fun assetPackageGoesToTheInstallerAsAContentUri() {
        // Any asset file name will do, because the test checks only the intent and no install
        // takes place.
        MarketUtil.installAppFromAssets(app, "labels_inceptionv3.txt")
        val install = shadowOf(app).nextStartedActivity
        assertEquals("content", install.data!!.scheme)
        assertEquals("labels_inceptionv3.txt", install.data!!.lastPathSegment)
        // The installer is granted read access to the content URI.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun usbAndMediaEventsFollowTheAttachedState() {
        var changes = 0
        val receiver = UsbDeviceReceiver(app, object : UsbDeviceReceiver.OnUsbListener {
            override fun onUsbStatusChanged() { changes++ }
        })
        fun send(intent: Intent) {
            app.sendBroadcast(intent)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Device attach and media mount set the attached flag and media eject clears it; each
        // event counts as one change, three in all.
        send(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED))
        assertTrue(UsbDeviceReceiver.sUsbAttached)
        send(Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///mnt/usb")))
        assertFalse(UsbDeviceReceiver.sUsbAttached)
        send(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb")))
        assertTrue(UsbDeviceReceiver.sUsbAttached)
        assertEquals(3, changes)
        receiver.unRegisterReceiver(app)
        // After unregistering, the detach broadcast no longer reaches the receiver, so the flag
        // stays set.
        send(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED))
        assertTrue(UsbDeviceReceiver.sUsbAttached)
    }
}
