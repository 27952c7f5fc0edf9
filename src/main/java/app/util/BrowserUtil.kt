/*
 * Sends a view intent for the URL; when no app can handle it, the failure is logged instead of
 * thrown.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a page in the system's browser.
 */
object BrowserUtil {

    private val TAG = BrowserUtil::class.java.simpleName

    @JvmStatic
    fun openBrowser(context: Context, url: String) {
        // NEW_TASK lets a context that is not an activity start the page.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppLog.error(TAG, "openBrowser $url", e)
        }
    }
}
