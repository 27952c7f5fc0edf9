/*
 * Holds the intent action and extra keys for push messages, plus entry points for handling push
 * intents. dealWithMessageIntent returns at once when either argument is null, and otherwise reads
 * the ACTION_HAS_PUSH boolean extra with a default of false.
 */
package app.util

import android.content.Context
import android.content.Intent

object PushMessageHelper {
    private const val CUSTOM_NEWS_DETAIL = "NEWS_DETAIL"
    private const val CUSTOM_NEWS_LIST = "NEWS_LIST"
    private const val CUSTOM_EXPOSURE_DETAIL = "EXPOSURE_DETAIL"
    private const val CUSTOM_EXPOSURE_LIST = "EXPOSURE_LIST"
    private const val EXTRA_SUMMARY = "summary"
    private const val EXTRA_URL = "url"
    private const val EXTRA_SHARE_URL = "share_url"
    private const val EXTRA_TITLE = "title"
    private const val EXTRA_PICTURE = "picture"
    /**
     * Public, unlike the keys above, so these names can be read outside this object.
     */
    const val ACTION_PUSH_MESSAGE = "ACTION_PUSH_MESSAGE"
    const val ACTION_HAS_PUSH = "ACTION_HAS_PUSH"


    @JvmStatic
    fun dealWithMessageIntent(pContext: Context?, pIntent: Intent?) {
        if (pContext == null || pIntent == null) {
            return
        }
        pIntent.getBooleanExtra(ACTION_HAS_PUSH, false)
    }

    fun dealWithNotifyClick(pContext: Context?, pIntent: Intent?) {
    }
}
