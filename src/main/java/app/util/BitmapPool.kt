package app.util

import android.graphics.Bitmap

/**
 * Frees the memory of bitmaps that are no longer shown.
 */
object BitmapPool {

    @JvmStatic
    fun recycle(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) bitmap.recycle()
    }
}
