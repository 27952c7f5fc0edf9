package app.util

import android.content.Context
import com.zallemex.commonutils.jni.CommonJni

object VerifySignUtil {

    /** Compares the native signature SHA-1 with the app's signature SHA-1, ignoring case. */
    @JvmStatic
    @JvmOverloads
    fun verifySign(context: Context?, check: Boolean = false): Boolean {
        // The result is true only if the native SHA-1 and the app-derived SHA-1 are equal,
        // ignoring case.
        val apk2ndKeyHash = CommonJni.getSignSha1()
        val apk3rdKeyHash = SignatureUtil.getSignSha1(context)
        return StringUtils.equals(apk2ndKeyHash, apk3rdKeyHash, true)
    }
}
