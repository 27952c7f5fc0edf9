/*
 * Formats a Celsius value as Celsius, as Fahrenheit, or as both joined by a slash, rounded to one
 * decimal.
 */
package app.util

import java.text.DecimalFormat

object TemperatureUtil {

    fun formatTempToCAndF(pTemperature: Double): String {
        return formatTempToC(pTemperature) + "/" + formatTempToF(pTemperature)
    }

    fun formatTempToC(pTemperature: Double): String {
        val df = DecimalFormat("#.#")
        return df.format(pTemperature) + "℃"
    }

    fun formatTempToF(pTemperature: Double): String {
        // 37.0 becomes 98.6, while 37.0 itself prints as 37℃ because #.# drops a zero decimal.
        val fahrenheit = 32 + 1.8 * pTemperature
        val df = DecimalFormat("#.#")
        return df.format(fahrenheit) + "℉"
    }
}
