package app.util

/**
 * Progress of a long check: start, progress values, then finish or failed.
 */
interface TestProgressListener<T> {
    fun onStart()

    fun onProgress(progress: T)

    fun onFinish()

    fun onFailed()
}
