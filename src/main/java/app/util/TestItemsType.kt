/*
 * Holds a fixed map from CommonJni integer ids to string names. The settings parser uses getName
 * to turn an id into an element name.
 */
package app.util

import android.util.SparseArray
import com.zallemex.commonutils.jni.CommonJni

class TestItemsType {
    private val nameArray = SparseArray<String>()

    /**
     * Each append adds one id and name pair. If ids repeat or are out of order, append falls back
     * to a keyed put.
     */
    init {
        nameArray.apply {
            clear()
            append(CommonJni.SID_ALL, "SID_All")
            append(CommonJni.SID_ImageClassification, "SID_ImageClassification")
            append(CommonJni.SID_ObjectDetection, "SID_ObjectDetection")
            append(CommonJni.BID_ImageClassification_Speed, "BID_ImageClassification_Speed")
            append(CommonJni.BID_ImageClassification_Accuracy, "BID_ImageClassification_Accuracy")
            append(CommonJni.BID_ObjectDetection_Speed, "BID_ObjectDetection_Speed")
            append(CommonJni.BID_ObjectDetection_Accuracy, "BID_ObjectDetection_Accuracy")
        }
    }

    fun getName(uid: Int): String {
        // An id with no entry yields "" instead of null.
        return nameArray.get(uid, "")
    }
}
