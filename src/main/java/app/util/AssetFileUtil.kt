package app.util

import android.content.Context
import android.content.res.AssetFileDescriptor
import java.io.File
import java.io.InputStream

/**
 * Files shipped in the app's assets, named by their folder in the assets (subDir, may be empty)
 * and their name.
 */
object AssetFileUtil {

    private val TAG = AssetFileUtil::class.java.simpleName

    private fun assetPath(name: String, subDir: String): String =
        if (subDir.isEmpty()) name else subDir.trimEnd('/') + "/" + name

    @JvmStatic
    fun getInputStreamFromAssert(context: Context, name: String, subDir: String): InputStream =
        context.assets.open(assetPath(name, subDir))

    /** The asset's descriptor for mapping it, null when it is missing or stored compressed. */
    @JvmStatic
    fun getAssetFileDescriptor(context: Context, name: String, subDir: String): AssetFileDescriptor? {
        return try {
            context.assets.openFd(assetPath(name, subDir))
        } catch (e: Exception) {
            AppLog.error(TAG, "getAssetFileDescriptor $name", e)
            null
        }
    }

    /** Copies the asset to destPath; false when it cannot be read or written. */
    @JvmStatic
    @JvmOverloads
    fun assets2File(context: Context, name: String, destPath: String, subDir: String = ""): Boolean {
        return try {
            val dest = File(destPath)
            dest.parentFile?.mkdirs()
            getInputStreamFromAssert(context, name, subDir).use { input ->
                dest.outputStream().use { input.copyTo(it) }
            }
            true
        } catch (e: Exception) {
            AppLog.error(TAG, "assets2File $name", e)
            false
        }
    }
}
