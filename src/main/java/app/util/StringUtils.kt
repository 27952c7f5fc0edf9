package app.util

object StringUtils {

    @JvmStatic
    fun isBlank(text: String?): Boolean = text.isNullOrBlank()

    /** Both null, or equal text; ignoreCase compares without case. */
    @JvmStatic
    fun equals(a: String?, b: String?, ignoreCase: Boolean): Boolean = a.equals(b, ignoreCase)
}
