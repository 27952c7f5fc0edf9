/*
 * Forwards each line to android.util.Log, with the default tag for a null tag and an empty text
 * for a null message; debug, info and error only call d, i and e.
 */
package app.util

import android.util.Log

/**
 * The app's log. Debug and info lines show only while showLog is on; errors always show.
 */
object AppLog {

    private const val TAG = "AIBenchmark"

    /**
     * Volatile, so a change made by setShowLog on one thread is seen by logging calls on other
     * threads.
     */
    @Volatile
    private var showLog = true

    @JvmStatic
    fun setShowLog(show: Boolean) {
        showLog = show
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        if (showLog) Log.d(tag ?: TAG, msg ?: "")
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        if (showLog) Log.i(tag ?: TAG, msg ?: "")
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, tr: Throwable? = null) {
        Log.e(tag ?: TAG, msg ?: "", tr)
    }

    @JvmStatic
    fun debug(msg: String?) = d(TAG, msg)

    @JvmStatic
    fun debug(tag: String?, msg: String?) = d(tag, msg)

    @JvmStatic
    fun info(tag: String?, msg: String?) = i(tag, msg)

    @JvmStatic
    @JvmOverloads
    fun error(tag: String?, msg: String?, tr: Throwable? = null) = e(tag, msg, tr)
}
