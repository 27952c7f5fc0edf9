/*
 * Converts epoch-millisecond timestamps into elapsed whole minutes, hours or days from now,
 * display strings and same-day checks, all in the device's default time zone and locale. Every
 * method is stateless and builds its own formatter or Calendar on each call.
 */
package app.util

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    @JvmStatic
    fun getTimeIntervalMinutes(pPreviousTime: Long): Int {
        // The elapsed time is divided as a double and then truncated, so a timestamp 150,000 ms
        // ago gives 2 minutes, and a future timestamp gives zero or a negative count.
        return ((System.currentTimeMillis() - pPreviousTime) / 1000.0 / 60.0).toInt()
    }

    @JvmStatic
    fun getTimeIntervalHours(pPreviousTime: Long): Int {
        return ((System.currentTimeMillis() - pPreviousTime) / 1000.0 / 60.0 / 60.0).toInt()
    }

    @JvmStatic
    fun getTimeIntervalDays(pPreviousTime: Long): Int {
        return ((System.currentTimeMillis() - pPreviousTime) / 1000.0 / 60.0 / 60.0 / 24.0).toInt()
    }

    @JvmStatic
    fun formatDate(pLongDate: Long): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",

                Locale.getDefault())
        try {
            return formatter.format(Date(pLongDate))
        } catch (e: Exception) {

        }

        return ""
    }

    @JvmStatic
    fun isSameDay(pSourceTime: Long, pTargetTime: Long): Boolean {
        val sourceCal = Calendar.getInstance()
        sourceCal.time = Date(
                pSourceTime)
        val targetCal = Calendar.getInstance()
        targetCal.time = Date(
                pTargetTime)
        // Both calendars use the default zone, so two instants count as the same day when their
        // local year and day-of-year match.
        return sourceCal.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR)
                && sourceCal.get(Calendar.DAY_OF_YEAR) == targetCal.get(Calendar.DAY_OF_YEAR)
    }

    @SuppressLint("SimpleDateFormat")
    @JvmStatic
    fun getTimeRemaining(durationInMilliseconds: Long): String {

        val formatter: SimpleDateFormat = if (durationInMilliseconds > 60 * 60 * 1000) {
            SimpleDateFormat("HH:mm", Locale.getDefault())
        } else {
            SimpleDateFormat("mm:ss", Locale.getDefault())
        }

        // The formatter renders in the default zone, so subtracting its raw offset makes the
        // duration print as a clock starting from midnight: 5,400,000 ms exceeds one hour and
        // shows 01:30.
        return formatter.format(Date(durationInMilliseconds - TimeZone.getDefault().rawOffset))
    }

    @JvmStatic
    fun getTimeZoneOffSet(): Int {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.ZONE_OFFSET)
    }
}
