/*
 * Keeps process-wide object-detection state in the companion object: a concurrent bitmap map keyed
 * by integer, and loaders that read label and frame-verification JSON files from AppConfig paths
 * into lists.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.example.ai.entity.FramesVerify
import com.example.ai.entity.ObjectLabel
import java.util.concurrent.ConcurrentHashMap

class ObjectDetectionViewModel : ViewModel() {

    companion object {
        val TAG: String = ObjectDetectionViewModel::class.java.simpleName

        val sBitmapMap = ConcurrentHashMap<Int, Bitmap>()

        fun getVideoLabelList(context: Context): ArrayList<ObjectLabel>? {
            // The cast targets a nullable type, so a null result from parseList passes through as
            // null.
            return JsonUtil.parseList(IoUtil.readFile(AppConfig.getLabelsMobileNetssdJsonFilePath(context), false), ObjectLabel::class.java) as ArrayList<ObjectLabel>?
        }

        fun getVideoFramesVerifyList(context: Context): java.util.ArrayList<FramesVerify>? {
            return JsonUtil.parseList(IoUtil.readFile(AppConfig.getVideoMobileNetssdJsonFilePath(context), false), FramesVerify::class.java) as ArrayList<FramesVerify>?
        }
    }
}
