/*
 * Sets an activity window's transparency, clamping alpha into 0..1 and enabling dim-behind
 * whenever alpha is below 1. reSetWindowAlpha restores full opacity and removes the dimming. A
 * null activity makes both calls do nothing.
 */
package app.util

import android.app.Activity
import android.view.WindowManager

@Suppress("unused")
object WindowAlphaUtil {

    @JvmStatic
    fun setWindowAlpha(activity: Activity?, alpha: Float) {
        var alpha = alpha
        if (activity != null) {
            if (alpha > 1) {
                alpha = 1f
            } else if (alpha < 0) {
                alpha = 0f
            }

            val layoutParams = activity.window.attributes
            layoutParams.alpha = alpha
            if (alpha == 1f)
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            else
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            // Reassigning the attributes is what applies the edited alpha to the window.
            activity.window.attributes = layoutParams
        }
    }

    @JvmStatic
    fun reSetWindowAlpha(activity: Activity?) {
        if (activity != null) {
            val layoutParams = activity.window.attributes
            layoutParams.alpha = 1f
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            activity.window.attributes = layoutParams
        }
    }

}
