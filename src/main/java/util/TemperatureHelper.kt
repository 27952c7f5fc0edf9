/*
 * Keeps one shared helper that listens to the battery broadcast and turns its temperature extra
 * from tenths of a degree into degrees. setThrottling marks the start and end of a test, and the
 * peak is tracked only between them. unregister stops listening and clears the shared instance, so
 * the next getInstance builds a fresh helper.
 */
package util

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * Follows the battery temperature (°C) that the system broadcasts. While a test runs
 * (throttling on) it also keeps the highest temperature seen.
 */
class TemperatureHelper private constructor(private val context: Context) {

    @Volatile
    var temperature = 0f
        private set

    @Volatile
    var maxTemperature = 0f
        private set

    @Volatile
    private var throttling = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            update(intent)
        }
    }

    init {
        // registerReceiver hands back the last battery intent, if there is one, so a reading
        // exists before the next broadcast arrives.
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let { update(it) }
    }

    private fun update(intent: Intent) {
        val tenths = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
        // A broadcast without the extra keeps the old reading; otherwise, for example, 365 tenths
        // becomes 36.5.
        if (tenths == Int.MIN_VALUE) return
        temperature = tenths / 10f
        if (throttling && temperature > maxTemperature) maxTemperature = temperature
    }

    /** On: a test starts, the peak starts from the current temperature. */
    fun setThrottling(on: Boolean) {
        if (on) maxTemperature = temperature
        throttling = on
    }

    fun unregister() {
        try {
            // A second unregister throws IllegalArgumentException, which is caught here.
            context.unregisterReceiver(receiver)
        } catch (ignore: IllegalArgumentException) {
        }
        synchronized(TemperatureHelper::class.java) {
            // The shared instance is cleared only if it is still this object, so an older helper
            // cannot drop a newer one.
            if (sInstance === this) sInstance = null
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var sInstance: TemperatureHelper? = null

        @JvmStatic
        fun getInstance(context: Context): TemperatureHelper =
            sInstance ?: synchronized(TemperatureHelper::class.java) {
                sInstance ?: TemperatureHelper(context.applicationContext).also { sInstance = it }
            }
    }
}
