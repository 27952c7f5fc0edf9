/*
 * Reads and writes string values in Android's system settings table. It turns a missing context,
 * key or value, or any thrown exception, into an empty string or false instead of passing it on.
 */
package com.zallemex.commonutils

import android.content.Context
import android.provider.Settings

object ACPManager {
    @JvmStatic
    fun getSystemString(pContext: Context?, key: String?): String {
        var ret: String? = ""
        if (pContext != null) {
            ret = ""
            try {
                if (key != null) {
                    // An empty key skips the lookup. An unset setting returns null, which the next
                    // line turns into an empty string.
                    ret = if (key.length > 0) Settings.System.getString(pContext.contentResolver, key) else ""
                    if (ret == null) ret = ""
                }
            } catch (e: Exception) {
                ret = ""
            }
        }
        return ret!!
    }

    @JvmStatic
    fun putSystemString(pContext: Context?, pKey: String?, pValue: String?): Boolean {
        if (pContext == null || pKey == null || pValue == null) return false
        return try {
            // Returns the platform's own success flag. A SecurityException, for example when the
            // app lacks permission to write settings, is caught and reported as false.
            Settings.System.putString(pContext.contentResolver, pKey, pValue)
        } catch (e: Exception) {
            false
        }
    }
}
