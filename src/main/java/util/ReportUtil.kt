package util

import android.content.Context

/**
 * The usage report's settings: the channel the app reports under and whether it reports in
 * debug mode.
 */
object ReportUtil {

    @JvmStatic
    var channel: String = ""
        private set

    @JvmStatic
    var debug: Boolean = false
        private set

    @JvmStatic
    fun init(context: Context, channel: String, debug: Boolean) {
        this.channel = channel
        this.debug = debug
    }
}
