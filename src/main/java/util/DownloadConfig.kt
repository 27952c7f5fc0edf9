package util

import android.content.Context

/**
 * How downloads run: the worker threads of one file and the time a connection may take.
 */
class DownloadConfig(context: Context) {
    val threadCount = 3
    val connectTimeoutMs = 60 * 1000
}
