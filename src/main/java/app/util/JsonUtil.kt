/*
 * All calls share one Gson instance; a parse failure is logged under the object's class name
 * before null comes back.
 */
package app.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * JSON through Gson. The parse functions give null for empty or malformed text.
 */
object JsonUtil {

    private val TAG = JsonUtil::class.java.simpleName
    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrBlank()) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            AppLog.error(TAG, "fromJson", e)
            null
        }
    }

    @JvmStatic
    fun <T> parseList(json: String?, clazz: Class<T>): List<T>? {
        if (json.isNullOrBlank()) return null
        return try {
            // TypeToken builds the type ArrayList<clazz> at run time; with only a raw ArrayList,
            // erasure would leave Gson filling the list with its own map objects instead of clazz.
            gson.fromJson<ArrayList<T>>(json, TypeToken.getParameterized(ArrayList::class.java, clazz).type)
        } catch (e: Exception) {
            AppLog.error(TAG, "parseList", e)
            null
        }
    }
}
