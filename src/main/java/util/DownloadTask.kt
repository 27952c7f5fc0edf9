package util

import android.content.Context
import app.util.AppLog
import app.util.DownloadListener
import app.util.MultiThreadDownloader
import app.util.NetInfoUtil
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

/**
 * One file's download: prepare asks the server for the file's length and makes the file, start
 * fetches it in blocks (MultiThreadDownloader), trying again up to retry times, and reports to
 * the listener: onStart, onProgress(bytes, total) at each new percent, then onResult or, after
 * stop, onStopped (and no more progress).
 *
 * @param resume go on with what an earlier download of the file left, else start afresh
 * @param wifiOnly download only over Wi-Fi
 */
class DownloadTask(
    private val context: Context,
    private val url: String,
    private val resume: Boolean,
    private val fileName: String?,
    private val wifiOnly: Boolean,
    description: String?,
    private val config: DownloadConfig,
    private val saveDir: File,
    private val retry: Int,
    private val listener: DownloadListener
) {
    private var file: File? = null
    private var total = 0

    @Volatile
    private var downloader: MultiThreadDownloader? = null

    @Volatile
    private var stopped = false

    /** The file the download goes to, or null when the server has no such file. */
    fun prepare(): File? {
        if (wifiOnly && !NetInfoUtil.isWifiConnected(context)) return null
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = config.connectTimeoutMs
            connection.requestMethod = "HEAD"
            val code = connection.responseCode
            total = connection.contentLength
            connection.disconnect()
            if (code != HttpURLConnection.HTTP_OK || total <= 0) {
                AppLog.e(TAG, "prepare $url: HTTP $code, length $total")
                return null
            }
            val name = if (fileName.isNullOrEmpty()) URL(url).path.substringAfterLast('/') else fileName
            val target = File(saveDir, name)
            if (!resume) {
                target.delete()
                File(target.path + ".part").delete()
            }
            RandomAccessFile(target, "rw").use { it.setLength(total.toLong()) }
            file = target
            target
        } catch (e: Exception) {
            AppLog.e(TAG, "prepare $url", e)
            null
        }
    }

    fun start() {
        val target = file ?: throw IllegalStateException("prepare() did not succeed")
        listener.onStart()
        var lastPercent = -1
        var result = MultiThreadDownloader.Result.FAILED
        for (attempt in 0..retry) {
            if (stopped) break
            val current = MultiThreadDownloader(URL(url), target, total, config.threadCount) { done, all ->
                val percent = (done * 100 / all).toInt()
                // a stopped download reports no more progress
                if (percent != lastPercent && !stopped) {
                    lastPercent = percent
                    listener.onProgress(done.toInt(), all.toInt())
                }
            }
            downloader = current
            if (stopped) break
            result = current.download(resume || attempt > 0)
            if (result != MultiThreadDownloader.Result.FAILED) break
        }
        when {
            stopped -> listener.onStopped()
            else -> listener.onResult(result == MultiThreadDownloader.Result.FINISHED)
        }
    }

    fun stop() {
        stopped = true
        downloader?.stop()
    }

    companion object {
        private val TAG = DownloadTask::class.java.simpleName
    }
}
