package app.util

import java.io.File
import java.io.RandomAccessFile

/**
 * File helpers. Reads that fail give the empty or default value instead of throwing.
 */
object IoUtil {

    private val TAG = IoUtil::class.java.simpleName

    @JvmStatic
    fun exists(path: String): Boolean = File(path).exists()

    /**
     * Reads buffer.size bytes from offset, fewer at the end of the file; returns the count read.
     */
    @JvmStatic
    fun read(file: RandomAccessFile, offset: Long, buffer: ByteArray): Int {
        file.seek(offset)
        var total = 0
        while (total < buffer.size) {
            val n = file.read(buffer, total, buffer.size - total)
            if (n < 0) break
            total += n
        }
        return total
    }

    /**
     * The whole text of the file, or only its first line; "" when it cannot be read.
     */
    @JvmStatic
    fun readFile(path: String, firstLine: Boolean): String {
        return try {
            val file = File(path)
            if (firstLine) file.bufferedReader().use { it.readLine() ?: "" } else file.readText()
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun readLine(path: String): String? = readLines(path).firstOrNull()

    @JvmStatic
    fun readLines(path: String): List<String> {
        return try {
            File(path).readLines()
        } catch (e: Exception) {
            emptyList()
        }
    }

    @JvmStatic
    fun readLong(path: String, defaultValue: Long): Long = readLine(path)?.trim()?.toLongOrNull() ?: defaultValue

    @JvmStatic
    fun readInt(path: String, defaultValue: Int): Int = readLine(path)?.trim()?.toIntOrNull() ?: defaultValue

    /**
     * Writes the text, creating the folders; append adds to the end, newLine ends it with a line
     * break. Returns false when the file cannot be written.
     */
    @JvmStatic
    fun writeFile(path: String, content: String, append: Boolean, newLine: Boolean): Boolean {
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            val text = if (newLine) content + System.lineSeparator() else content
            if (append) file.appendText(text) else file.writeText(text)
            true
        } catch (e: Exception) {
            AppLog.error(TAG, "writeFile $path", e)
            false
        }
    }
}
