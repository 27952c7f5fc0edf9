/*
 * Reads the signing certificate through the package manager, with the API chosen by platform
 * level, and hashes the first certificate's bytes.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * The SHA-1 of the certificate the app is signed with, as hex; "" when it cannot be read.
 */
object SignatureUtil {

    private val TAG = SignatureUtil::class.java.simpleName

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getSignSha1(context: Context?): String {
        if (context == null) return ""
        return try {
            // From API 28 the signing info is requested; older versions use the deprecated
            // signatures field, hence the suppression.
            val signatures = if (Build.VERSION.SDK_INT >= 28) {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo?.apkContentsSigners
            } else {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            }
            // Only the first signer is hashed; a null or empty signer list gives an empty string.
            signatures?.firstOrNull()?.let { DigestUtils.sha1Hex(it.toByteArray()) } ?: ""
        } catch (e: Exception) {
            AppLog.error(TAG, "getSignSha1", e)
            ""
        }
    }
}
