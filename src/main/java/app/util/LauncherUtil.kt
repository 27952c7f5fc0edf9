/*
 * Checks whether the home screen already holds a shortcut titled with this app's label by querying
 * a launcher's favorites content provider. The provider authority is found in stages. First it
 * looks for any installed package exposing a provider guarded by the launcher READ_SETTINGS
 * permission. Then it tries a matching provider of the package that handles the home intent, and
 * finally a stock authority chosen by SDK level. Failures along the way are caught and logged,
 * leaving the answer false.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import java.util.regex.Pattern

object LauncherUtil {

    /**
     * Returns false for a null context, an unreadable app label, a failed query or no matching
     * row.
     */
    fun isShortCutExist(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        var shortCutExist = false
        var appName: String? = null
        try {
            val pm = context.packageManager
            appName = pm.getApplicationLabel(
                    pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)).toString()
        } catch (e: Exception) {

        }

        if (appName != null) {
            val authority = getCustomLauncherAuthority(context)
            if (authority != null && !StringUtils.isBlank(authority)) {
                var cursor: Cursor? = null
                try {
                    val uri = Uri.parse(authority)
                    val cr = context.contentResolver
                    if (cr != null) {
                        // Selects favorites rows whose title equals the app label; the projection
                        // columns are not read afterward, since a single returned row is enough.
                        cursor = cr.query(uri, arrayOf("title", "iconResource"), "title = ? ", arrayOf(appName), null)
                    }

                    if (cursor?.moveToNext() == true) {
                        shortCutExist = true
                    }

                    if (cursor != null && !cursor.isClosed) {
                        cursor.close()
                    }
                } catch (e: Exception) {
                    AppLog.debug("isShortCutExist", e.toString())
                }
            }
        }
        return shortCutExist
    }

    /**
     * Builds the launcher favorites content URI, falling back to a stock
     * launcher authority by SDK level.
     */
    private fun getCustomLauncherAuthority(context: Context): String {
        var authority = getAuthorityFromPermission(context)
        if (StringUtils.isBlank(authority)) {
            authority = getDefaultLauncherAuthority(context)
        }

        if (StringUtils.isBlank(authority)) {
            when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO -> authority = "com.android.launcher.settings"
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT -> authority = "com.android.launcher2.settings"
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> authority = "com.android.launcher3.settings"
                else -> authority = "com.google.android.launcher.settings"
            }
        }
        return "content://$authority/favorites?notify=true"
    }

    /**
     * Get default launcher authority

     */
    private fun getDefaultLauncherAuthority(context: Context): String {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_HOME)

            val packageManager = context.packageManager
            // Resolves the activity that answers the home intent; if there is none, or it has no
            // activity info, the empty string sends the caller to the SDK fallback.
            val resolveInfo = packageManager.resolveActivity(intent, 0) ?: return ""

            if (resolveInfo.activityInfo == null) {
                return ""
            }

            val providers = packageManager.queryContentProviders(
                    resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.applicationInfo.uid,
                    PackageManager.GET_PROVIDERS)

            providers?.let {
                val size = providers.size
                for (i in 0 until size) {
                    val info = providers[i]
                    // Pattern.matches requires the whole string to match, so the read permission
                    // must end in READ_SETTINGS and the authority must end in settings; the first
                    // provider passing both checks wins.
                    if (info.readPermission != null && Pattern.matches(".*launcher.*READ_SETTINGS", info.readPermission)
                            && Pattern.matches(".*launcher*.*settings", info.authority)) {
                        return info.authority
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Get authority from default launcher permission

     */
    private fun getAuthorityFromPermission(context: Context): String {
        try {
            val packInfos = context.packageManager
                    .getInstalledPackages(PackageManager.GET_PROVIDERS)
            if (packInfos.isEmpty()) {
                return ""
            }
            for (info in packInfos) {
                if (info.providers != null) {
                    // Either the read or the write permission may carry the launcher permission
                    // name; packages are scanned in the order the package manager returns them,
                    // and the first match is returned.
                    for (provider in info.providers) {
                        if ("com.android.launcher.permission.READ_SETTINGS" == provider.readPermission
                                || "com.android.launcher.permission.READ_SETTINGS" == provider.writePermission) {
                            if (Pattern.matches(".*launcher*.*settings", provider.authority)) {
                                return provider.authority
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.debug("getDefaultLauncherAuthority: ", e.toString())
        }

        return ""
    }
}
