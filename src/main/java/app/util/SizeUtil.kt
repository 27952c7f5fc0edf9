/*
 * Turns byte counts into display text. Two helpers render download progress as megabytes or as a
 * percent. formatFileSize scales a size through unit steps, snaps its fraction to whole or half
 * values, and can round up further to typical storage capacities through roundStorageSize.
 */
package app.util

import java.util.Locale
import kotlin.math.floor

object SizeUtil {

    @JvmStatic
    fun getDownloadProgressString(current: Long, total: Long): String {
        // A total of 0 yields an empty string. Both values are divided by 1048576, so 5242880 of
        // 10485760 gives "5.00MB / 10.00MB", with a locale-dependent decimal separator.
        return if (total == 0L) "" else String.format(Locale.getDefault(),
                "%.2f", current / (1024 * 1024.toFloat())) + "MB / " + String.format(
                Locale.getDefault(), "%.2f", total / (1024 * 1024.toFloat())) + "MB"
    }

    @JvmStatic
    fun getDownloadProgressPercent(current: Long, total: Long): String {
        // Integer division truncates, so 511 of 1024 gives "49%".
        return if (total == 0L) "" else (current * 100 / total).toString() + "%"
    }

    /**
     * 格式化单位
     */
    fun formatFileSize(size0: Long, roundup: Boolean): String {
        var size: Float = (if (size0 < 0) -size0 else size0).toFloat()
        // A unit step happens only above 768 but divides by 1000, so 800 bytes becomes 0.8 with
        // suffix K.
        val K = 768f
        var suffix = "B"
        if (size > K) {
            suffix = "K"
            size /= 1000
        }
        if (size > K) {
            suffix = "M"
            size /= 1000
        }
        if (size > K) {
            suffix = "G"
            size /= 1000
        }
        if (size > K) {
            suffix = "T"
            size /= 1000
        }
        if (size > K) {
            suffix = "P"
            size /= 1000
        }
        val intPart = floor(size.toDouble()).toInt()
        val intPart1 = intPart.toFloat()
        // The fraction in thousandths decides snapping: 1.2 gives 200 and becomes 1, 1.3 gives 300
        // and becomes 1.5, 1.8 gives 800 and becomes 2.
        val decimal = Math.round((size - intPart1) * 1000)
        if (decimal > 0) size = intPart1
        if (decimal > 256) size = intPart1 + 0.5f
        if (decimal > 768) size = (intPart + 1).toFloat()

        if (roundup) {
            size = roundStorageSize(size)
        }

        // The floor drops any half, so 1.5 K prints as "1K".
        return floor(size.toDouble()).toInt().toString() + suffix
    }

    /**
     * Returns the first listed step at or above the size, e.g. 100 becomes 128 and 13 becomes 14.
     * Sizes of 1 or less are left as they are.
     */
    private fun roundStorageSize(size: Float): Float {
        var value: Float
        when {
            size > 768 -> value = 1024f

            size > 512 -> value = 768f

            size > 256 -> value = 512f

            size > 128 -> value = 256f

            size > 64 -> value = 128f

            size > 32 -> value = 64f

            size > 16 -> value = 32f

            size > 14 -> value = 16f

            size > 12 -> value = 14f

            size > 10 -> value = 12f

            size > 8 -> value = 10f

            size > 6 -> value = 8f

            size > 4 -> value = 6f

            size > 3 -> value = 4f

            size > 2 -> value = 3f

            size > 1 -> value = 2f

            else -> value = size
        }
        return value
    }
}
