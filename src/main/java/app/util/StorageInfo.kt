package app.util

import android.content.Context
import android.os.Environment
import android.os.StatFs

/**
 * The size of the phone's internal storage in bytes.
 */
object StorageInfo {

    @JvmStatic
    fun getPhoneMemory(context: Context): Long {
        return try {
            StatFs(Environment.getDataDirectory().path).totalBytes
        } catch (e: Exception) {
            0L
        }
    }
}
