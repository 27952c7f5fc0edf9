package app.util

import android.os.Trace

/**
 * Marks sections in the system trace.
 */
object TraceUtils {

    @JvmStatic
    fun beginSection(name: String) = Trace.beginSection(name)

    @JvmStatic
    fun endSection() = Trace.endSection()
}
