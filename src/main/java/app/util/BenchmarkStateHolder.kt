package app.util

import android.content.Context

/**
 * The user's consent and the app's busy state. Where the network code (MCC) lies in the EU, the
 * EEA, the UK or Switzerland, the app asks for consent before it reports data; the consent
 * ("collect data") is stored and can be taken back in data management.
 */
object BenchmarkStateHolder {

    private const val KEY_COLLECT_DATA = "collect_data"

    private val EU_MCC = setOf(
        "202", "204", "206", "208", "214", "216", "219", "222", "226", "228", "230", "231", "232", "234", "235",
        "238", "240", "242", "244", "246", "247", "248", "262", "268", "270", "272", "274", "278", "280", "284",
        "293", "295"
    )

    /** A download or a test is running. */
    @Volatile
    var isRunning = false
        private set

    fun hasAgreed(context: Context): Boolean = SPreferenceUtil.getInstance(context).getBoolean(KEY_COLLECT_DATA, false)

    fun setCollectData(context: Context, collect: Boolean) {
        SPreferenceUtil.getInstance(context).putBoolean(KEY_COLLECT_DATA, collect)
    }

    fun isEU(mcc: String): Boolean = mcc in EU_MCC

    /** Whether the network code lies where consent comes before reporting. */
    fun isLocalMcc(mcc: String): Boolean = isEU(mcc)

    fun isNetworkAllowed(context: Context): Boolean = hasAgreed(context)

    fun setRunning(context: Context?, running: Boolean) {
        isRunning = running
    }
}
