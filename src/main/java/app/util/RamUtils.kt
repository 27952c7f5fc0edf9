/*
 * Reports device RAM in bytes from ActivityManager.MemoryInfo: getTotalMemory gives the total and
 * getAvailableMemory gives what is currently free. Each returns 0 when the context is null or the
 * service cannot be obtained. A private helper pulls the value out of a "key: value" line, next to
 * constants naming /proc/meminfo and its MemTotal key.
 */
package app.util

import android.app.ActivityManager
import android.content.Context
import java.util.regex.Pattern

object RamUtils {
    fun getTotalMemory(context: Context?): Long {
        var memInfo = 0L
        if (context == null) return memInfo
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        if (activityManager != null) {
            val outInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(outInfo)
            memInfo = outInfo.totalMem
        }
        return memInfo
    }
    
    fun getAvailableMemory(context: Context?): Long {
        var memInfo = 0L
        if (context != null) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            if (activityManager != null) {
                val outInfo = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(outInfo)
                memInfo = outInfo.availMem
            }
        }
        return memInfo
    }
    
    private fun getValueAtLine(key: String, line: String): String? {
        // The key is followed by optional tabs, a colon and one space. matches() needs the whole
        // line to fit, so "MemTotal: 3903468 kB" yields "3903468 kB", and a line that does not
        // match yields null.
        val pattern = Pattern.compile("(?i)$key\t*: (.*)")
        val matcher = pattern.matcher(line)
        return if (matcher.matches()) {
            matcher.group(1)
        } else null
    }
    
    private const val FILE_MEMINFO = "/proc/meminfo"
    private const val FILE_MEMINFO_KEY_MEMTOTAL = "MemTotal"
}
