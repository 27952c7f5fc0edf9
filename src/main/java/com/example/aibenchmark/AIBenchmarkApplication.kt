/*
 * Sets up process-wide state when the app starts: multidex is installed before anything else,
 * logging is switched off, and a listener records when the app goes to the background. After that,
 * gated initialization runs. initPermissionGated always initializes config, notification channels
 * and the temperature helper. It then decides whether to call initNetworkServices from a
 * network-allowed flag, phone-state permission and MCC checks. initNetworkServices needs INTERNET
 * permission, starts reporting and requests ad permissions, and it starts the ad SDK only in the
 * process whose name equals the package name. The companion holds static state shared app-wide:
 * the instance set in onCreate and the background timestamp written by the listener.
 */
package com.example.aibenchmark

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import app.util.AppConfig
import app.util.AppInfoUtil
import app.util.AppLog
import app.util.BenchmarkStateHolder
import app.util.DeviceInfoUtils
import app.util.ForegroundCallbacks
import app.util.PermissionUtil
import util.ReportUtil
import util.TemperatureHelper
import com.zallemex.commonutils.notification.NotificationUtil
import com.example.ai.jni.AIJni
import com.example.aibenchmark.ad.TTAdLifecycleObserver
import com.example.aibenchmark.service.BenchmarkService

class AIBenchmarkApplication : MultiDexApplication() {

    /**
     * attachBaseContext runs before onCreate, so secondary dex files are loaded before any of
     * their classes are needed.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the calls below so anything they reach can already use the instance.
        instance = this

        AppLog.setShowLog(false)
        AIJni.setLog(0)

        registerForegroundListener()
        // At process start isFirst is false, so a missing READ_PHONE_STATE permission skips
        // network services; passing true starts them in that case.
        initPermissionGated(isFirst = false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppLog.debug(TAG, "ConfigurationChanged")
    }

    override fun onLowMemory() {
        AppLog.debug(TAG, "LowMemory")
        super.onLowMemory()
    }

    override fun onTerminate() {
        AppLog.debug(TAG, "Terminate")
        ForegroundCallbacks.getInstance(this).unregister(this)
        TemperatureHelper.getInstance(this).unregister()
        super.onTerminate()
    }

    private fun registerForegroundListener() {
        ForegroundCallbacks.getInstance(this).addListener(
            object : ForegroundCallbacks.Listener {
                override fun onBecameForeground() {
                    AppLog.debug(TAG, "BecameForeground")

                    try {
                        // Zero means no background entry has been recorded since the last
                        // foreground event.
                        if (enterBackgroundTime > 0) {
                            if (!BenchmarkService.isRunning) {

                                // -1 is treated as unset and replaced by 30000 ms. For example,
                                // going to the background at 100000 and returning at 140000 gives
                                // 40000, which is greater than 30000.
                                var interval = AppConfig.getADShowIntervalTime(this@AIBenchmarkApplication)
                                if (interval == -1L) {
                                    interval = 30000L
                                }
                                val enterTime = enterBackgroundTime
                                val backgroundTime = System.currentTimeMillis() - enterTime
                                if (interval > 0 && backgroundTime > interval) {
                                    enterBackgroundTime = 0
                                }
                            }
                            // Whatever the checks decide, the timestamp is cleared, so the next
                            // foreground event acts only after a new background event.
                            enterBackgroundTime = 0
                        }
                    } catch (ex: Exception) {
                        // Any exception also resets the timestamp, so a failure here never leaves
                        // a stale value behind.
                        enterBackgroundTime = 0
                    }
                }

                override fun onBecameBackground() {
                    AppLog.debug(TAG, "BecameBackground")

                    enterBackgroundTime = System.currentTimeMillis()
                }
            }
        )
    }

    /**
     * Checks run in order: network allowed starts services; no phone-state permission starts them
     * only when isFirst is true; an empty MCC starts them; a non-local MCC starts them; a local
     * MCC starts nothing.
     */
    fun initPermissionGated(isFirst: Boolean) {
        val context = this

        AppConfig.init(applicationContext)

        NotificationUtil.createNotificationChannels(context)
        // Called for its effect of creating the singleton; onTerminate later unregisters it.
        TemperatureHelper.getInstance(context)

        if (BenchmarkStateHolder.isNetworkAllowed(context)) {
            initNetworkServices()
            return
        }

        // Without phone-state access the MCC cannot be read
        if (!PermissionUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            if (isFirst) initNetworkServices()
            return
        }

        val mcc = DeviceInfoUtils.getMCC(context)
        if (mcc.isEmpty()) {
            initNetworkServices()
            return
        }

        if (!BenchmarkStateHolder.isLocalMcc(mcc)) {
            initNetworkServices()
        }
    }

    private fun initNetworkServices() {
        val context = this

        // Without INTERNET permission the method returns silently, and no reporting or ad setup
        // happens.
        if (!PermissionUtil.checkPermission(context, Manifest.permission.INTERNET)) return
        ReportUtil.init(context, "benchmark_" + AppInfoUtil.oemId, false)
        PermissionUtil.requestPermissions(context, AppConfig.PERMISSIONS_AD)

        // Application onCreate runs in every process of the app, so the ad SDK starts only where
        // the process name equals the package name; a null name does nothing.
        val processName = AppInfoUtil.getProcessName(context)
        processName?.let {
            if (it == AppInfoUtil.appPackageName) {
                AppLog.info(TAG, "default pid: $it")
                TTAdLifecycleObserver.initSdk(context)
            } else {
                AppLog.info(TAG, "other pid:$it")
            }
        }
    }

    companion object {

        private val TAG = AIBenchmarkApplication::class.java.simpleName

        @Volatile
        @JvmStatic
        var mainActivityLive: Int = 0

        /**
         * Wall-clock milliseconds of the last background entry, 0 when none; written only by the
         * foreground listener.
         */
        @JvmStatic
        var enterBackgroundTime: Long = 0

        @JvmStatic
        var instance: AIBenchmarkApplication? = null
    }
}
