package app.util

import android.os.Build

object AndroidUtils {

    /** Glide 4 runs from Android 4.0 (API 14) on. */
    @JvmStatic
    fun isGlideSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
}
