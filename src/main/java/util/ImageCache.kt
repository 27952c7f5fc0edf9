package util

import android.content.Context
import android.graphics.Bitmap
import app.util.ObjectDetectionViewModel
import com.example.ai.entity.FramesVerify
import com.example.ai.entity.ObjectLabel

/**
 * What the detection test shares with its screen: the frames by index, waiting to be shown, and
 * the pack's labels and expected objects.
 */
object ImageCache {

    @JvmStatic
    fun getBitmaps(): MutableMap<Int, Bitmap> = ObjectDetectionViewModel.sBitmapMap

    @JvmStatic
    fun getObjectList(context: Context): ArrayList<ObjectLabel>? = ObjectDetectionViewModel.getVideoLabelList(context)

    @JvmStatic
    fun getSelectedObjects(context: Context): ArrayList<FramesVerify>? = ObjectDetectionViewModel.getVideoFramesVerifyList(context)
}
