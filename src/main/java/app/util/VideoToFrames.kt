package app.util

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri

/**
 * Decodes a video into frames with the platform's retriever, one callback per frame in order,
 * each frame scaled to the screen; cancel stops before the next frame.
 */
class VideoToFrames(private val uri: Uri, private val context: Context) {

    interface DecodeCallback {
        fun callback(bitmap: Bitmap?, index: Int)
    }

    @Volatile
    private var cancelled = false

    fun cancel() {
        cancelled = true
    }

    /** Decodes every frame; returns the number of frames handed on. */
    fun videoDecode(callback: DecodeCallback): Int {
        cancelled = false
        val retriever = MediaMetadataRetriever()
        var index = 0
        try {
            retriever.setDataSource(context, uri)
            val frames = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)?.toIntOrNull() ?: 0
            val durationUs = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) * 1000
            val width = DisplayInfo.getScaleX(context).toInt()
            val height = DisplayInfo.getScaleY(context).toInt()
            while (index < frames && !cancelled) {
                val frame = retriever.getFrameAtTime(durationUs * index / frames, MediaMetadataRetriever.OPTION_CLOSEST)
                val scaled = frame?.let { Bitmap.createScaledBitmap(it, width, height, true) }
                if (scaled != null && scaled !== frame) frame.recycle()
                callback.callback(scaled, index)
                index++
            }
        } catch (e: Exception) {
            AppLog.error(TAG, "videoDecode", e)
        } finally {
            retriever.release()
        }
        return index
    }

    companion object {
        private val TAG = VideoToFrames::class.java.simpleName
    }
}
