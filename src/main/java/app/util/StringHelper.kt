/*
 * Parses trimmed text into an Int or Float, returning the caller's default on null, empty or
 * unparsable input, and appends an Int or String to a list only when the list does not already
 * hold it.
 */
package app.util

import java.util.Locale

object StringHelper {

    @JvmStatic
    fun stringTo(string: String?, defValue: Int): Int {
        if (string == null || string.isEmpty()) return defValue
        // Trimming drops every char at or below space, and lowercasing lets an upper-case "0X"
        // prefix match too; for example " 0X1F " becomes "1f" with radix 16, giving 31.
        var tempText = string.trim { it <= ' ' }.lowercase(Locale.ENGLISH)
        var value: Int
        var radix = 10
        try {
            if (tempText.startsWith("0x")) {
                radix = 16
                tempText = tempText.substring(2)
            }
            // An empty remainder (input "0x" alone), a stray sign or letter, or a value outside
            // the Int range throws NumberFormatException, which yields defValue.
            value = Integer.valueOf(tempText, radix)
        } catch (e: NumberFormatException) {
            value = defValue
        }
        return value
    }

    @JvmStatic
    fun stringTo(string: String?, defValue: Float): Float {
        if (string == null || string.isEmpty()) return defValue
        val tempText = string.trim { it <= ' ' }.lowercase(Locale.ENGLISH)
        val value: Float
        try {
            // Any parse failure returns defValue rather than propagating.
            value = tempText.toFloat()
        } catch (e: Exception) {
            return defValue
        }
        return value
    }

    @JvmStatic
    fun addStringItem(list: ArrayList<String>?, target: String) {
        // A null list is silently ignored; otherwise target is added only when absent.
        if (list != null) {
            if (!list.isEmpty()) {
                if (!list.contains(target)) list.add(target)
            } else {
                list.add(target)
            }
        }
    }

    @JvmStatic
    fun addIntegerItem(list: ArrayList<Int>?, target: Int) {
        if (list != null) {
            if (!list.isEmpty()) {
                if (!list.contains(target)) list.add(target)
            } else {
                list.add(target)
            }
        }
    }
}
