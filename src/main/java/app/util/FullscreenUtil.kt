/*
 * Puts an activity's window into fullscreen by OR-ing system UI visibility flags onto its decor
 * view, adding more flags the newer the platform level, while a null activity is ignored.
 */
package app.util

import android.app.Activity
import android.os.Build
import android.view.View

object FullscreenUtil {

    @JvmStatic
    fun setFullscreen(activity: Activity?) {
        if (null != activity) {
            // Above API 10 the current flags are read first so flags already set are kept; on API
            // 19 and later the result has hide-navigation, fullscreen, the three layout flags and
            // immersive sticky.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                var uiVis: Int = activity.window.decorView.systemUiVisibility
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    uiVis = uiVis or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    uiVis = (uiVis
                            or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiVis = uiVis or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
                activity.window.decorView.systemUiVisibility = uiVis
            } else {
                // On older levels a fixed value replaces the visibility outright instead of being
                // merged with existing flags.
                activity.window.decorView.systemUiVisibility = 8
            }
        }
    }
}
