package app.util

import android.content.Context

/**
 * The test settings and the hidden test ("night") mode.
 *
 * Settings: which test items run (1 to 4, all by default), the run options a settings file gives
 * (SettingsPullParser) and the log and result flags. Settings set since the last save are
 * pending; reset takes the saved ones unless some are pending, and save stores them.
 *
 * Night mode shows the scores in the test colours and opens the test details; About switches it.
 */
object NightModeHelper {

    private const val KEY_NIGHT_MODE = "night_mode"
    private const val KEY_TEST_ITEM = "test_item_"
    private const val KEY_SHOW_BENCHMARK_LOG = "show_benchmark_log"
    private const val KEY_SHOW_RUN_DETAILS = "show_run_details"
    private const val KEY_SAVE_BENCHMARK_RESULT = "save_benchmark_result"
    private const val KEY_CONFIG_DATA = "config_data"
    private const val KEY_NET_MODEL = "net_model"
    private const val KEY_NET_MODEL_NAME = "net_model_name"
    private const val KEY_RUN_TIME = "run_time"
    private const val KEY_RUN_MODEL = "run_model"
    private val TEST_ITEMS = 1..4
    private val FLAG_KEYS = listOf(KEY_SHOW_BENCHMARK_LOG, KEY_SHOW_RUN_DETAILS, KEY_SAVE_BENCHMARK_RESULT)
    private val TEXT_KEYS = listOf(KEY_CONFIG_DATA, KEY_NET_MODEL, KEY_NET_MODEL_NAME, KEY_RUN_TIME, KEY_RUN_MODEL)

    val instance: NightModeHelper
        get() = this

    @Volatile
    var isNightMode = false
        private set

    private val testItems = HashMap<Int, Boolean>()
    private val flags = HashMap<String, Boolean>()
    private val texts = HashMap<String, String>()
    private var pending = false

    /** The run model and runtime a settings file asked for; "" leaves the engine's choice. */
    val runModel: String
        get() = text(KEY_RUN_MODEL)
    val runTime: String
        get() = text(KEY_RUN_TIME)

    /** Whether the per-frame details of a run are kept (on by default). */
    val saveBenchmarkResult: Boolean
        @Synchronized get() = flags[KEY_SAVE_BENCHMARK_RESULT] ?: true

    fun setShowBenchmarkLog(value: Boolean) = change { flags[KEY_SHOW_BENCHMARK_LOG] = value }

    fun setShowRunDetails(value: Boolean) = change { flags[KEY_SHOW_RUN_DETAILS] = value }

    fun setSaveBenchmarkResult(value: Boolean) = change { flags[KEY_SAVE_BENCHMARK_RESULT] = value }

    fun setConfigData(value: String) = change { texts[KEY_CONFIG_DATA] = value }

    fun setNetModel(value: String) = change { texts[KEY_NET_MODEL] = value }

    fun setNetModelName(value: String) = change { texts[KEY_NET_MODEL_NAME] = value }

    fun setRunTime(value: String) = change { texts[KEY_RUN_TIME] = value }

    fun setRunModel(value: String) = change { texts[KEY_RUN_MODEL] = value }

    fun setTestItemEnabled(uid: Int, enabled: Boolean) = change { testItems[uid] = enabled }

    @Synchronized
    private fun change(block: () -> Unit) {
        block()
        pending = true
    }

    @Synchronized
    private fun text(key: String): String = texts[key] ?: ""

    /** Whether test item uid is to run. */
    @Synchronized
    fun isTested(uid: Int): Boolean = testItems[uid] ?: true

    @Synchronized
    fun isPending(): Boolean = pending

    @Synchronized
    fun reset(context: Context) {
        if (pending) return
        val prefs = SPreferenceUtil.getInstance(context)
        testItems.clear()
        flags.clear()
        texts.clear()
        for (uid in TEST_ITEMS) {
            if (prefs.contains(KEY_TEST_ITEM + uid)) testItems[uid] = prefs.getBoolean(KEY_TEST_ITEM + uid, true)
        }
        for (key in FLAG_KEYS) {
            if (prefs.contains(key)) flags[key] = prefs.getBoolean(key, false)
        }
        for (key in TEXT_KEYS) {
            prefs.getString(key, null)?.let { texts[key] = it }
        }
        flags[KEY_SHOW_BENCHMARK_LOG]?.let { AppLog.setShowLog(it) }
    }

    @Synchronized
    fun save(context: Context) {
        val prefs = SPreferenceUtil.getInstance(context)
        for ((uid, enabled) in testItems) prefs.putBoolean(KEY_TEST_ITEM + uid, enabled)
        for ((key, value) in flags) prefs.putBoolean(key, value)
        for ((key, value) in texts) prefs.putString(key, value)
        pending = false
    }

    /** Takes the stored night mode. */
    fun applyNightMode(context: Context) {
        isNightMode = SPreferenceUtil.getInstance(context).getBoolean(KEY_NIGHT_MODE, false)
    }

    fun isNightMode(context: Context): Boolean {
        applyNightMode(context)
        return isNightMode
    }

    fun switchNightMode(context: Context) {
        isNightMode = !isNightMode
        SPreferenceUtil.getInstance(context).putBoolean(KEY_NIGHT_MODE, isNightMode)
    }
}
