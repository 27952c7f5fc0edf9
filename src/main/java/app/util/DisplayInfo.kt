package app.util

import android.content.Context

/**
 * The screen's size in pixels. Detection boxes come normalised to 0..1 and video frames are
 * shown at the screen's size, so the scales are the screen's width and height.
 */
object DisplayInfo {

    @JvmStatic
    fun getScaleX(context: Context): Float = context.resources.displayMetrics.widthPixels.toFloat()

    @JvmStatic
    fun getScaleY(context: Context): Float = context.resources.displayMetrics.heightPixels.toFloat()

    @JvmStatic
    fun getResolution(context: Context): String {
        val metrics = context.resources.displayMetrics
        return "${metrics.widthPixels}*${metrics.heightPixels}"
    }
}
