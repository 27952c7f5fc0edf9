/*
 * Pauses Glide image requests for an activity when Glide is supported and the activity isn't
 * finishing.
 */
package app.util

import android.app.Activity
import com.bumptech.glide.Glide

object GlideUtil {
    @JvmStatic
    fun pauseRequests(pActivity: Activity) {
        if (AndroidUtils.isGlideSupported() && !pActivity.isFinishing()) {
            Glide.with(pActivity).pauseRequests()
        }
    }
}
