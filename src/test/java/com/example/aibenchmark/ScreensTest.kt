/*
 * Drives the app's screens under Robolectric through AppHost, which launches activities, pumps the
 * main looper with runUntil until a condition holds or a time limit runs out, and records the
 * intents sent outside the app. Each test gets a fresh host that is closed after it. Scores saved
 * through CommonJni and the consent and night-mode flags live in app-wide holders, so tests that
 * need scores store them first. Four item scores of 700, 857, 400 and 875 give scene sums of 1557
 * and 1275 and a total of 2832, the numbers the result list and provider checks expect.
 */
package com.example.aibenchmark

import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.BenchmarkStateHolder
import app.util.NightModeHelper
import com.example.aibenchmark.ui.activity.AIBenchmarkStart
import com.example.aibenchmark.ui.activity.AboutUsActivity
import com.example.aibenchmark.ui.activity.DataManagementActivity
import com.example.aibenchmark.ui.activity.GDPRActivity
import com.example.aibenchmark.ui.activity.HiddenTestDetailsActivity
import com.example.aibenchmark.ui.activity.MainActivity
import com.example.aibenchmark.ui.activity.WebBrowserActivity
import com.zallemex.commonutils.jni.CommonJni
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

/** The start, the main screen's results, About and its entries, data management, the provider. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = AppHost(app)

    @After
    fun stop() = host.close()

    /**
     * Simple class name of the top activity, or null when none is open; tests compare screens by
     * this name.
     */
    private fun top() = host.top?.javaClass?.simpleName

    /**
     * Clicks the view with this id on the top activity; a missing activity or view makes the call
     * throw instead of clicking.
     */
    private fun tap(id: Int) = host.top!!.findViewById<View>(id).performClick()

    private fun launchStart(extras: Map<String, Any> = emptyMap()) {
        host.launch(Intent(app, AIBenchmarkStart::class.java).apply {
            // Booleans go in as boolean extras and every other value as its string form, so a
            // number extra arrives as text.
            extras.forEach { (key, value) -> if (value is Boolean) putExtra(key, value) else putExtra(key, value.toString()) }
        })
    }

    private fun storeScores() {
        // Items 1 and 2 add up to 1557 and items 3 and 4 to 1275, 2832 in all; updateScore is
        // called after the saves so these sums are worked out.
        for ((item, score) in mapOf(1 to 700, 2 to 857, 3 to 400, 4 to 875)) CommonJni.saveScore(app, item, score)
        CommonJni.updateScore(app)
    }

    @Test
    fun splashOpensTheMainScreenOnceTheGlSurfaceIsReady() {
        // With GL rendering held back the splash must not move on; the five-second run with a
        // condition that never holds only lets time pass.
        host.renderGl = false
        launchStart()
        host.runUntil(5_000) { false }
        assertEquals("AIBenchmarkStart", top())
        host.renderGl = true
        assertTrue(host.runUntil(10_000) { top() == "MainActivity" })
    }

    @Test
    fun europeanNetworkAsksForConsentFirst() {
        // The test treats this operator code as European, which makes the start screen show the
        // consent screen before anything else.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkOperator("26201")
        launchStart()
        assertTrue(host.runUntil(10_000) { top() == "GDPRActivity" })
        tap(R.id.gdpr_agree)
        assertTrue(host.runUntil(10_000) { top() == "MainActivity" })
        assertTrue(BenchmarkStateHolder.hasAgreed(app))

        // refused: the start screen closes without opening another main screen
        val main = host.top
        // Turning data collection off makes the next start ask for consent again.
        BenchmarkStateHolder.setCollectData(app, false)
        launchStart()
        assertTrue(host.runUntil(10_000) { top() == "GDPRActivity" })
        tap(R.id.gdpr_refuse)
        host.runUntil(5_000) { false }
        // The same main activity instance is still on top, so refusing opened nothing new.
        assertEquals(main, host.top)
        assertFalse(BenchmarkStateHolder.hasAgreed(app))
    }

    @Test
    fun externalIntentsReachTheTestAndTheDetails() {
        storeScores()
        // whereTo picks where an outside caller lands: detail opens the result list, and test
        // starts the automatic run checked below.
        launchStart(mapOf("isExternal" to true, "whereTo" to "detail"))
        assertTrue(host.runUntil(10_000) { top() == "MainActivity" })
        assertEquals(MainActivity.ACTION_TEST_DETAILS, host.top!!.intent.action)
        val list = host.top!!.findViewById<RecyclerView>(R.id.main_result_list)
        assertEquals(View.VISIBLE, list.visibility)
        // the total, the two scenes and their four items
        assertEquals(7, list.adapter!!.itemCount)
        // 2832 is the total, 1557 and 1275 the scene sums, and 700 and 857 the first two items.
        assertTrue(host.visibleTexts().containsAll(listOf("2832", "1557", "1275", "700", "857")))

        launchStart(mapOf("isExternal" to true, "whereTo" to "test"))
        assertTrue(host.runUntil(10_000) { host.top?.intent?.action == MainActivity.ACTION_AUTO_TEST })
    }

    @Test
    fun aboutEntriesOpenTheirTargets() {
        host.launch(Intent(app, AboutUsActivity::class.java))
        tap(R.id.about_us_check_update)
        // Lets the click's intent be dispatched before the last external intent is read.
        host.pump()
        assertEquals(Intent.ACTION_VIEW, host.external.last().action)
        tap(R.id.about_us_TOS_Privacy)
        assertTrue(host.runUntil(5_000) { top() == "WebBrowserActivity" })
        assertEquals(app.getString(R.string.app_tos_privacy_url), shadowOf(host.top!!.findViewById<android.webkit.WebView>(R.id.web_browser_view)).lastLoadedUrl)
        // Finishing the browser must bring the About screen back on top.
        host.top!!.finish()
        assertTrue(host.runUntil(5_000) { top() == "AboutUsActivity" })
        tap(R.id.about_us_DataManagement)
        assertTrue(host.runUntil(5_000) { top() == "DataManagementActivity" })
        // Collection is switched on first so that opting out has something to turn off; opting out
        // returns to the start screen and clears the agreement.
        BenchmarkStateHolder.setCollectData(app, true)
        tap(R.id.do_not_collect_data)
        assertTrue(host.runUntil(5_000) { top() == "AIBenchmarkStart" })
        assertFalse(BenchmarkStateHolder.hasAgreed(app))
    }

    @Test
    fun eightTapsOnTheLogoSwitchNightModeOrOpenTheDetails() {
        host.launch(Intent(app, AboutUsActivity::class.java))
        // Starts from day mode so that the eighth tap is known to switch the mode on.
        if (NightModeHelper.isNightMode(app)) NightModeHelper.switchNightMode(app)
        repeat(7) { tap(R.id.about_us_logo) }
        assertFalse(NightModeHelper.isNightMode(app))
        tap(R.id.about_us_logo)
        assertTrue(NightModeHelper.isNightMode(app))
        // night mode alone is not enough: a score must exist too
        storeScores()
        // With a score stored and night mode on, another eight taps open the hidden details
        // instead of switching the mode.
        repeat(8) { tap(R.id.about_us_logo) }
        assertTrue(host.runUntil(5_000) { top() == "HiddenTestDetailsActivity" })
    }

    @Test
    fun providerAnswersTheStoredScores() {
        storeScores()
        // The provider answers one row: all is the total 2832, s1 the first scene's 700 plus 857,
        // and b4 the fourth item's 875.
        app.contentResolver.query(Uri.parse("content://com.example.aibenchmark.ai/ai"), null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(2832, it.getInt(it.getColumnIndexOrThrow("all")))
            assertEquals(1557, it.getInt(it.getColumnIndexOrThrow("s1")))
            assertEquals(875, it.getInt(it.getColumnIndexOrThrow("b4")))
        }
    }
}
