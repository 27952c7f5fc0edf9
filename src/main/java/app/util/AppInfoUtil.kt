/*
 * Reports fixed app identity values and a few runtime checks used by the configuration code.
 * Version, package name and oemId are constants returned by getters; oemId compared with 999
 * splits GP from Chinese channels, and that split drives appMajorVersionCode and beShowGlobalView.
 * Other helpers ask the package manager about update state and the activity manager for the
 * current process name.
 */
package app.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process

object AppInfoUtil {

    private val TAG = AppInfoUtil::class.java.simpleName

    /**
     * Every OEM_ID_ constant here is at least 999, so each would count as a Chinese channel under
     * MAJOR_VERSION_LIMIT.
     */
    const val OEM_ID_ALI = 1300

    const val OEM_ID_BAIDU = 1301

    const val OEM_ID_GP = 1302

    //华为渠道id
    const val OEM_ID_HUAWEI = 1303

    //应用宝渠道id
    const val OEM_ID_TENCENT = 1304

    private const val MAJOR_VERSION_LIMIT = 999

    private const val MAJOR_VERSION_BASE = 1

    @JvmStatic
    val oemId: Int
        get() = 1

    @JvmStatic
    val appVersionCode: Int
        get() = 1000201

    @JvmStatic
    val appMajorVersionCode: Int
        get() {
            // With oemId 1, below 999, this divides by 1000000: 1000201 / 1000000 = 1. Ids at or
            // above 999 divide by ten times more. 8 is returned if anything throws.
            return try {
                if (oemId < MAJOR_VERSION_LIMIT) {
                    appVersionCode / 1000000
                } else {
                    appVersionCode / 10000000
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "AppMajorVersionCode ", e)
                8
            }
        }


    @JvmStatic
    val oemIdOfChinese: Boolean
        get() {
            return oemId >= MAJOR_VERSION_LIMIT
        }

    @JvmStatic
    val oemIdOfGP: Boolean
        get() {
            return oemId < MAJOR_VERSION_LIMIT
        }

    @JvmStatic
    fun beShowGlobalView(context: Context?): Boolean {
        // False for a null context. With oemId 1, oemIdOfChinese is false, so any non-null context
        // gives true and LanguageHelper is not called.
        return (context != null) && (!oemIdOfChinese || !LanguageHelper.isSupportedLanguage(
                context, oemId
        ))
    }

    @JvmStatic
    val appVersionName: String
        get() = "1.0.2"

    @JvmStatic
    val softId: Int
        get() = 126

    @JvmStatic
    val appPackageName: String
        get() = "com.example.aibenchmark"

    /**
     * 是否更新安装
     * @return 是否更新安装
     */
    @JvmStatic
    fun beUpdateApp(context: Context?): Boolean {
        if (context == null) return false
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName, 0
            )
            // Equal times mean the package has not been updated since its first install.
            packageInfo.firstInstallTime != packageInfo.lastUpdateTime
        } catch (e: PackageManager.NameNotFoundException) {
            AppLog.e(TAG, "isUpdateApp ", e)
            return false
        }
    }

    @JvmStatic
    fun getProcessName(context: Context): String? {
        val am = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = am.runningAppProcesses
        processes?.let {
            for (process in processes) {
                // Matches the calling process by pid; null is returned when the list is null or
                // has no match.
                if (process.pid == Process.myPid() && process.processName != null) {
                    return process.processName
                }
            }
        }
        return null
    }
}
