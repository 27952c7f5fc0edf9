package app.util

import java.io.File

object FileHelper {

    /** The path ending in one separator; null for a null path. */
    @JvmStatic
    fun getPathWithSeparator(path: String?): String? =
        path?.let { if (it.endsWith(File.separator)) it else it + File.separator }

    /** Deletes the file or the folder with all it holds; true when nothing is left. */
    @JvmStatic
    fun deleteDir(path: String): Boolean {
        val file = File(path)
        return !file.exists() || file.deleteRecursively()
    }
}
