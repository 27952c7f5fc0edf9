package app.util

import android.util.SparseArray

class TestItemsType {
    private val nameArray = SparseArray<String>()

    init {
        nameArray.apply {
            clear()
            // Keys are appended out of order. SparseArray.append then falls back to a sorted
            // insert, so lookups still work.
            append(102,"SID_All")
            append(100,"SID_ImageClassification")
            append(101,"SID_ObjectDetection")
            append(1,"BID_ImageClassification_Speed")
            append(2,"BID_ImageClassification_Accuracy")
            append(3,"BID_ObjectDetection_Speed")
            append(4,"BID_ObjectDetection_Accuracy")
        }
    }

    /**
     * Ids with no entry return an empty string.
     */
    fun getName(uid: Int): String {
        return nameArray.get(uid, "")
    }
}
