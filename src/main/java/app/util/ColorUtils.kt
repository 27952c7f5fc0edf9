/*
 * Looks up a color resource through ContextCompat, across API levels.
 */
package app.util

import android.content.Context
import androidx.core.content.ContextCompat

object ColorUtils {

    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}
