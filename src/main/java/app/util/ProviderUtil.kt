/*
 * Looks up the authority a content provider declares, either in the caller's package or in a named
 * one, and falls back to the class name passed in whenever the lookup cannot run or fails.
 */
package app.util

import android.content.ComponentName
import android.content.Context
import android.content.pm.ProviderInfo

object ProviderUtil {

    /**
     * @param providerClassName Provider的全類名，可以之類方式獲取“"."+XXXX.class.getSimpleName()”
     * @return Provider的Authority屬性
     * @apiNote 用于找出指定Provider的真實Authority攝性
     */
    @JvmStatic
    fun getAuthority(context: Context?, providerClassName: String, packageName: String? = ""): String {
        //防空判斷
        if (context == null) {
            return providerClassName
        }

        var providerInfo: ProviderInfo? = null
        try {
            // A null or empty package name resolves the component in the caller's own package;
            // otherwise a context for the other package is created so its package manager can read
            // that provider's info.
            if (packageName.isNullOrEmpty()) {
                val providerComponent = ComponentName(context.applicationContext, providerClassName)
                providerInfo = context.packageManager.getProviderInfo(providerComponent, 0)
            } else {
                val providerComponent = ComponentName(packageName, providerClassName)
                providerInfo = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY)
                    .packageManager.getProviderInfo(providerComponent, 0)

            }
        } catch (e: Exception) {
        }

        // Any exception above leaves providerInfo null, so the result is providerClassName, the
        // same as for a null context or a provider with no authority.
        var authority: String = providerClassName
        try {
            authority = providerInfo?.authority ?: providerClassName
        } catch (e: Exception) {
        }

        return authority
    }

}
