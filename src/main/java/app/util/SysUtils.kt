/*
 * Reports device and runtime facts: emulator heuristics from Build fields and system properties,
 * kernel and VM version strings, hardware feature flags, tablet screen size and root detection.
 * isRooted chains four checks with short-circuit OR, so the process spawn and package lookups run
 * only when the cheaper tag and file checks find nothing. kernalVersion is shared mutable state
 * that getKernalVersion fills once and then reuses on later calls.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

object SysUtils {
    @JvmStatic
    var webView = ""
    /**
     * Cached kernel string; once non-empty, later getKernalVersion calls return it without
     * rereading unless a non-empty def replaces or clears it.
     */
    var kernalVersion = ""

    @JvmStatic
    fun isEmulator(context: Context): Boolean {
        // Any single marker in the fingerprint, model, serial, manufacturer, brand with device, or
        // product is enough to report an emulator.
        if (            Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.lowercase(Locale.getDefault()).contains("vbox")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || DeviceInfoUtils.getSerial().equals("unknown", ignoreCase = true)
            || DeviceInfoUtils.getSerial().equals("android", ignoreCase = true)
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.MANUFACTURER.contains("Genymotion")
            || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
            || "google_sdk" == Build.PRODUCT
        ) return true
        // Further markers are a manufacturer of "unknown", "goldfish" hardware, or ro.kernel.qemu
        // set to "1".
        if (Build.MANUFACTURER.trim { it <= ' ' }.equals("unknown", ignoreCase = true)) return true
        if (Build.HARDWARE.trim { it <= ' ' }.equals("goldfish", ignoreCase = true)) return true
        if (SystemProp.get("ro.kernel.qemu") == "1") return true
        return false
    }

    @JvmStatic
    fun getKernalVersion(def: String?): String {
        if (def != null && def.isNotEmpty()) {
            // A def of 1 to 5 chars clears the cache and forces a fresh read, while a longer def
            // is taken as the answer; for example "4.14" has 4 chars, so /proc/version is read
            // next.
            kernalVersion = if (def.length <= 5) "" else def
        }
        try {
            // Lookup order is the cached value, then /proc/version, then a string built from
            // system properties in the form "<os.name> version <os.version>"; exceptions are
            // swallowed, leaving whatever was set so far.
            if (kernalVersion.isEmpty()) kernalVersion = IoUtil.readFile("/proc/version", true)
            if (kernalVersion.isEmpty()) {
                kernalVersion = ""
                kernalVersion += System.getProperty("os.name", kernalVersion)
                kernalVersion += " version "
                kernalVersion += System.getProperty("os.version", kernalVersion)
            }
        } catch (e: Exception) {
        }
        return kernalVersion
    }

    @JvmStatic
    val yunOsVersion: String
        get() {
            var version: String
            try {
                // Any failure reading the property gives an empty string.
                version = SystemProp.get("ro.yunos.version")
            } catch (e: Exception) {
                return ""
            }
            return version
        }

    @JvmStatic
    val javaVM: String?
        get() {
            var jvm = ""
            val vmVersion = System.getProperty("java.vm.version", "")
            if (vmVersion != null) {
                // The leading number of the VM version picks the label: "2.1.0" gives 2, which is
                // above 1, so the result is "ART 2.1.0", while "1.6.0" or a non-numeric leading
                // part (parsed as 0) gives "Dalvik ...".
                val versions = vmVersion.split(".")
                if (versions.isNotEmpty()) {
                    var version = 0
                    try {
                        version = versions[0].toInt()
                    } catch (e: Exception) {
                    }
                    jvm = if (version > 1) "ART $vmVersion" else "Dalvik $vmVersion"
                } else {
                    var version = 0
                    try {
                        version = vmVersion.toInt()
                    } catch (e: Exception) {
                    }
                    jvm = if (version > 1) "ART $vmVersion" else "Dalvik $vmVersion"
                }
            }
            return jvm
        }

    @JvmStatic
    val javaRuntime: String?
        get() {
            var jvm = ""
            val vmRelease = System.getProperty("java.vm.specification.version", "")
            // The result is "Android Runtime " followed by the VM specification version.
            if (vmRelease != null) jvm = "Android Runtime $vmRelease"
            return jvm
        }

    @JvmStatic
    fun isNFCSupported(pContext: Context?): Boolean {
        // A null context or package manager yields false instead of throwing.
        return pContext != null && pContext.packageManager != null && pContext.packageManager
            .hasSystemFeature(PackageManager.FEATURE_NFC)
    }

    @JvmStatic
    fun isGPSSupported(pContext: Context?): Boolean {
        return pContext != null && pContext.packageManager != null && pContext.packageManager
            .hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
    }

    @JvmStatic
    fun isTablet(context: Context?): Boolean {
        // The screen size bits are masked out first, so both the large and the extra-large size
        // classes count as a tablet.
        return context != null && context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    @JvmStatic
    fun isRooted(context: Context): Boolean {
        return checkRootByTestKey() || checkRootBySu() || checkRootByProcess() || checkRootByInstallApk(
            context,
        )
    }

    private fun checkRootByTestKey(): Boolean {
        val tags = Build.TAGS
        // The test-keys match on the build tags ignores case.
        return tags != null && tags.contains("test-keys", true)
    }

    private fun checkRootBySu(): Boolean {
        return try {
            // Root is reported if any listed su binary or superuser APK path exists; any Throwable
            // from the checks yields false.
            IoUtil.exists("/system/app/superuser.apk")
                || IoUtil.exists("/system/app/Superuser.apk")
                || IoUtil.exists("/system/app/SuperUser.apk")
                || IoUtil.exists("/system/app/SUPERUSER.apk")
                || IoUtil.exists("/system/bin/su")
                || IoUtil.exists("/system/xbin/su")
                || IoUtil.exists("/system/sbin/su")
                || IoUtil.exists("/vendor/sbin/su")
                || IoUtil.exists("/sbin/su")
                || IoUtil.exists("/system/su")
                || IoUtil.exists("/data/local/xbin/su")
                || IoUtil.exists("/data/local/bin/su")
                || IoUtil.exists("/system/sd/xbin/su")
                || IoUtil.exists("/system/bin/failsafe/su")
                || IoUtil.exists("/system/bin/.ext/.su")
                || IoUtil.exists("/system/usr/we-need-root/su-backup")
                || IoUtil.exists("/system/xbin/mu")
                || IoUtil.exists("/data/local/su")
                || IoUtil.exists("/data/adb/su/suhide")
                || IoUtil.exists("/su/suhide")
        } catch (ignore: Throwable) {
            false
        }
    }

    private fun checkRootByProcess(): Boolean {
        var process: Process? = null
        return try {
            // Runs "which su", and any line of output means su was found on the path; the process
            // is destroyed in the finally block whether or not the read succeeds.
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            val bufferedReader = BufferedReader(InputStreamReader(process!!.inputStream))
            bufferedReader.readLine() != null
        } catch (ignore: Throwable) {
            false
        } finally {
            process?.destroy()
        }
    }

    private fun checkRootByInstallApk(context: Context): Boolean {
        return try {
            // Root is reported if any listed package is installed, checked in order until the
            // first hit.
            isPackageInstalled(context, "cat.dcat.roothide")
                || isPackageInstalled(context, "com.koushikdutta.superuser")
                || isPackageInstalled(context, "com.loserskater.suhidegui")
                || isPackageInstalled(context, "com.noshufou.android.su")
                || isPackageInstalled(context, "com.saurik.substrate")
                || isPackageInstalled(context, "com.solohsu.android.edxp.manager")
                || isPackageInstalled(context, "com.thirdparty.superuser")
                || isPackageInstalled(context, "com.topjohnwu.magisk")
                || isPackageInstalled(context, "de.robv.android.xposed.installer")
                || isPackageInstalled(context, "eu.chainfire.suhide")
                || isPackageInstalled(context, "eu.chainfire.supersu")
                || isPackageInstalled(context, "eu.chainfire.supersu.pro")
                || isPackageInstalled(context, "jp.kbc.ma34.devicefaker")
                || isPackageInstalled(context, "me.phh.superuser")
                || isPackageInstalled(context, "org.meowcat.edxposed.manager")
        } catch (ignore: Throwable) {
            false
        }
    }

    private fun isPackageInstalled(pContext: Context?, packageName: String?): Boolean {
        if (pContext == null || packageName == null) return false
        if (pContext.packageManager == null) return false
        return try {
            // getPackageInfo throws NameNotFoundException for an absent package, which maps to
            // false.
            pContext.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
