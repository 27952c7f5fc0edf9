/*
 * Checks and requests runtime permissions through the androidx compat helpers; a null context
 * counts as lacking every permission.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permissions.
 */
object PermissionUtil {

    @JvmStatic
    fun checkPermission(context: Context?, permission: String): Boolean =
        context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * With no permissions passed, the check on the empty list yields true.
     */
    @JvmStatic
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean =
        permissions.all { checkPermission(context, it) }

    @JvmStatic
    fun requestPermission(activity: Activity, requestCode: Int, vararg permissions: String) {
        // The answer comes back to the activity's permission result callback under requestCode.
        ActivityCompat.requestPermissions(activity, arrayOf(*permissions), requestCode)
    }

    /**
     * Asks for those of the permissions not granted yet; only a screen can ask, so from another
     * context nothing is asked.
     */
    @JvmStatic
    fun requestPermissions(context: Context, permissions: List<String>) {
        // Filtering first puts only the missing permissions in the system dialog; when none are
        // missing, nothing is asked.
        val missing = permissions.filter { !checkPermission(context, it) }
        if (context is Activity && missing.isNotEmpty()) {
            // These requests use request code 0 in the activity's result callback.
            ActivityCompat.requestPermissions(context, missing.toTypedArray(), 0)
        }
    }
}
