/*
 * Extracts a zip archive into a folder, and packs a file or folder into a zip archive, copying
 * data in 4096-byte chunks. unZipFolder walks the archive entries in order and rejects any name
 * that resolves outside the target folder. It recreates folders and writes files, and on any
 * failure it deletes the target folder and returns false. zipFolder opens the output archive and
 * hands the source to the recursive zipFiles, which names each entry by its path relative to the
 * source's parent folder.
 */
package yu

import app.util.AppLog
import app.util.FileHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object ZipUtil {
    private val TAG = ZipUtil::class.java.simpleName

    private const val BUFFER_SIZE = 4096

    /** 多文件解压 */
    fun unZipFolder(zipFileString: String, outPathString: String): Boolean {
        var zipStream: ZipInputStream? = null
        try {
            zipStream = ZipInputStream(FileInputStream(zipFileString))
            var zipEntry: ZipEntry?
            var szName: String
            // The path is made canonical and ends with a separator, so that a sibling folder such
            // as out2 does not pass the prefix test for out.
            val outFolder = File(outPathString).canonicalPath + File.separator
            while ((zipStream.nextEntry.also { zipEntry = it }) != null) {
                szName = zipEntry!!.name
                // an entry whose name climbs out of the output folder is refused
                if (!File(outPathString, szName).canonicalPath.startsWith(outFolder)) {
                    throw SecurityException("Entry outside the output folder: $szName")
                }
                if (zipEntry!!.isDirectory) {
                    // The last character of a directory entry name is cut off before the folder is
                    // made, so models/ becomes models.
                    szName = szName.substring(0, szName.length - 1)
                    val folder = File(outPathString + File.separator + szName)
                    if (!folder.exists()) {
                        folder.mkdirs()
                    }
                } else {
                    val file = File(outPathString + File.separator + szName)
                    if (!file.exists()) {
                        // Missing parent folders are made first, because a file entry can come
                        // before its folder entry or have no folder entry at all.
                        file.parentFile.mkdirs()
                        file.createNewFile()
                    }
                    // 获取文件的输出流
                    FileOutputStream(file).use { outputStream ->
                        var len: Int
                        val buffer = ByteArray(BUFFER_SIZE)
                        // 读取（字节）字节到缓冲区
                        while (zipStream.read(buffer).also { len = it } != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            outputStream.write(buffer, 0, len)
                            outputStream.flush()
                        }
                    }
                }
            }
            return true
        } catch (e: Exception) {
            // 解压失败时清理输出目录
            try {
                // The whole output folder is removed, including anything it held before extraction
                // began.
                FileHelper.deleteDir(outPathString)
            } catch (e2: Exception) {
                AppLog.error(TAG, "unZipFolder::", e2)
            }

            AppLog.error(TAG, "unZipFolder", e)
            return false
        } finally {
            zipStream?.close()
        }
    }

    /**
     * 压缩文件或文件夹
     * @param srcFileString 要压缩的文件或文件夹
     * @param zipFileString 压缩完成的zip路径
     */
    fun zipFolder(srcFileString: String, zipFileString: String) {
        // 创建ZIP
        ZipOutputStream(FileOutputStream(zipFileString)).use { outZip ->
            // 创建文件
            val file = File(srcFileString)
            // 压缩
            zipFiles(file.parent + File.separator, file.name, outZip)
            // 完成和关闭
            outZip.finish()
        }
    }

    /** 压缩文件 */
    private fun zipFiles(folderString: String, fileString: String, zipOutputStream: ZipOutputStream?) {
        // A null stream makes the call do nothing.
        if (zipOutputStream == null)
            return
        else {
            // folderString stays the source's parent through every recursion while fileString
            // grows, so for a source of /data/models a nested file gets the entry name
            // models/sub/a.bin.
            val file = File(folderString + fileString)
            if (file.isFile) {
                val zipEntry = ZipEntry(fileString)
                FileInputStream(file).use { inputStream ->
                    zipOutputStream.putNextEntry(zipEntry)
                    val buffer = ByteArray(BUFFER_SIZE)
                    var length: Int
                    while (inputStream.read(buffer).also { length = it } != -1) {
                        zipOutputStream.write(buffer, 0, length)
                    }
                    zipOutputStream.closeEntry()
                }
            } else {
                val fileList = file.list()
                // 没有子文件和压缩
                if (fileList.isEmpty()) {
                    // An empty folder gets its own entry ending in the separator; without it the
                    // folder would not appear in the archive.
                    val zipEntry = ZipEntry(fileString + File.separator)
                    zipOutputStream.putNextEntry(zipEntry)
                    zipOutputStream.closeEntry()
                }
                // 子文件和递归
                for (i in fileList.indices) {
                    zipFiles(folderString, fileString + File.separator + fileList[i], zipOutputStream)
                }
            }
        }
    }
}
