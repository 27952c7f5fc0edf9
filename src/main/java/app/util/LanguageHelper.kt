package app.util

import android.content.Context
import java.util.Locale

/**
 * The app's language rules by channel: the Chinese channels (OEM ids from 999 on) serve Chinese
 * users, whose system language is Chinese; ads show only in the Chinese channels.
 */
object LanguageHelper {

    private const val CHINESE_CHANNEL_MIN = 999

    /** The system language with its country, such as "zh_CN". */
    @JvmStatic
    fun getLanguage(context: Context, oemId: Int): String {
        val locale: Locale = context.resources.configuration.locales[0]
        return if (locale.country.isEmpty()) locale.language else locale.language + "_" + locale.country
    }

    /** Whether the channel's own language is the system's. */
    @JvmStatic
    fun isSupportedLanguage(context: Context, oemId: Int): Boolean =
        oemId >= CHINESE_CHANNEL_MIN && getLanguage(context, oemId).startsWith("zh")

    @JvmStatic
    fun isAdAllowed(context: Context, oemId: Int): Boolean = isSupportedLanguage(context, oemId)
}
