/*
 * Declares the Kotlin entry points into the native common_utils library, which is loaded when the
 * object is first initialized. The BID constants span 1 to 4 and the SID constants span 100 to
 * 102, bounded by their MIN and MAX values. The native side decides how these ids are handled.
 */
package com.zallemex.commonutils.jni

import android.content.Context

object CommonJni {

    /**
     * Runs once, on first access to the object. If the library cannot be found, loadLibrary throws
     * UnsatisfiedLinkError and every later use of the object fails.
     */
    init {
        System.loadLibrary("common_utils")
    }

    const val BID_MIN: Int = 1                  // 최소
    const val BID_ImageClassification_Speed: Int = 1
    const val BID_ImageClassification_Accuracy: Int = 2
    const val BID_ObjectDetection_Speed: Int = 3
    const val BID_ObjectDetection_Accuracy: Int = 4
    const val BID_MAX: Int = 4                  // 최대

    const val SID_MIN: Int = 100                // 최소
    const val SID_ImageClassification: Int = 100
    const val SID_ObjectDetection: Int = 101
    /**
     * SID_ALL has the same value as SID_MAX, so it counts as inside the SID range.
     */
    const val SID_ALL = 102                     // TOTAL
    const val SID_MAX: Int = 102                // 최대

    external fun initPaths(path: String)

    external fun getUUID(context: Context): String

    external fun checkTimer(context: Context, type: Int, val1: String, val2: String): Int

    external fun getScore(context: Context, id: Int): Int

    external fun updateScore(context: Context)

    external fun getLastScore()

    external fun saveScore(context: Context, bid: Int, score: Int): Int

    external fun resetScore()

    external fun benchmarkGetData(context: Context, data: String): String

    external fun aesEncryptionString(data: String?): String

    external fun aesDecryptionString(data: String?): String

    external fun EAD1()

    external fun isVerify(): Boolean

    external fun getSignSha1(): String
}
