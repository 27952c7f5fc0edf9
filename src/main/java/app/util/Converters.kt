/*
 * Pairs of Gson conversions, one to JSON text and one back, for string, double, float, long and
 * int arrays; the null check comes first, so null never reaches Gson.
 */
package app.util

import com.google.gson.Gson

/**
 * Turns the array columns of table `kv` into text and back (JSON); null stays null.
 */
class Converters {

    /**
     * One Gson instance per Converters object serves every conversion.
     */
    private val gson = Gson()

    fun stringArrayToString(value: Array<String>?): String? = value?.let { gson.toJson(it) }

    fun doubleArrayToString(value: DoubleArray?): String? = value?.let { gson.toJson(it) }

    fun floatArrayToString(value: FloatArray?): String? = value?.let { gson.toJson(it) }

    fun longArrayToString(value: LongArray?): String? = value?.let { gson.toJson(it) }

    fun intArrayToString(value: IntArray?): String? = value?.let { gson.toJson(it) }

    fun stringToStringArray(value: String?): Array<String>? = value?.let { gson.fromJson(it, Array<String>::class.java) }

    fun stringToDoubleArray(value: String?): DoubleArray? = value?.let { gson.fromJson(it, DoubleArray::class.java) }

    fun stringToFloatArray(value: String?): FloatArray? = value?.let { gson.fromJson(it, FloatArray::class.java) }

    fun stringToLongArray(value: String?): LongArray? = value?.let { gson.fromJson(it, LongArray::class.java) }

    /**
     * Text that is not a JSON array of numbers makes Gson throw, and nothing here catches it;
     * intArrayToString(intArrayOf(1, 2)) gives "[1,2]", which comes back as the same two values.
     */
    fun stringToIntArray(value: String?): IntArray? = value?.let { gson.fromJson(it, IntArray::class.java) }
}
