/*
 * Describes the device's sensors as text, either as a JSON-style array with one object per sensor
 * or as the sensor names joined by "||". Both functions list Sensor.TYPE_ALL through
 * SensorManager. Both return an empty string for a null context or for any exception thrown while
 * building the text.
 */
package app.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

object SensorUtils {
    fun getSensorsJson(context: Context?): String {
        var json = ""
        if (context == null) return json
        try {
            val builder = StringBuilder()
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val sensors = sensorManager.getSensorList(Sensor.TYPE_ALL)
            // Every field value, numeric ones included, is written as a quoted string, e.g.
            // "type":"1".
            builder.append("[")
            for (i in sensors.indices) {
                val sensor = sensors[i]
                builder.append("{")
                        .append("\"name\":\"").append(sensor.name).append("\",")
                        .append("\"vendor\":\"").append(sensor.vendor).append("\",")
                        .append("\"version\":\"").append(sensor.version).append("\",")
                        .append("\"type\":\"").append(sensor.type).append("\",")
                        .append("\"resolution\":\"").append(sensor.resolution).append("\",")
                        .append("\"power\":\"").append(sensor.power).append("\",")
                        .append("\"minDelay\":\"").append(sensor.minDelay).append("\",")
                        .append("\"maxRange\":\"").append(sensor.maximumRange)
                // The maxRange value is left open above, so this closes its quote and the object
                // and adds a comma only between objects; an empty list gives "[]".
                if (i == sensors.size - 1) {
                    builder.append("\"}")
                } else {
                    builder.append("\"},")
                }
            }
            builder.append("]")
            json = builder.toString()
        } catch (ignore: Exception) {
        }
        return json
    }
    
    /*
     * get android phone sensors' names of mobile
     */
    fun getSensorNames(context: Context?): String {
        var json = ""
        if (context == null) return json
        try {
            val builder = StringBuilder()
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val sensors = sensorManager.getSensorList(Sensor.TYPE_ALL)
            for (i in sensors.indices) {
                val sensor = sensors[i]
                builder.append(sensor.name)
                // The separator goes only between names, so two sensors give "A||B" and no sensors
                // give "".
                if (i < sensors.size - 1) builder.append("||")
            }
            json = builder.toString()
        } catch (ignore: Exception) {
        }
        return json
    }
}
