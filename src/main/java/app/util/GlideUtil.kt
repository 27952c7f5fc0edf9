package app.util

import android.app.Activity
import app.util.aas

object GlideUtil {
    @JvmStatic
    fun pauseRequests(pActivity: Activity) {
        // Requests are paused only for an activity that is not finishing.
        if (AndroidUtils.isGlideSupported() && !pActivity.isFinishing()) {
            aas.y(pActivity).Bb()
        }
    }
}
