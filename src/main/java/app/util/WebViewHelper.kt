package app.util

import android.content.Context
import android.webkit.WebSettings

/**
 * The system WebView's user agent, which names its version; "" where there is no WebView.
 */
object WebViewHelper {

    private val TAG = WebViewHelper::class.java.simpleName

    @JvmStatic
    fun getUserAgent(context: Context): String {
        return try {
            WebSettings.getDefaultUserAgent(context) ?: ""
        } catch (e: Exception) {
            AppLog.error(TAG, "getUserAgent", e)
            ""
        }
    }
}
