/*
 * Tells whether a package with the given name is installed on the device.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager

object PackageUtil {

    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            // A missing package makes this lookup throw, which becomes false.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
