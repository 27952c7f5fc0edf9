package com.example.ai.listener

/**
 * Events of an asynchronous inference run, in the order start, one callback per frame, stop.
 * For classification (types 10, 20, 30) detectValues holds one confidence per class; for
 * detection (types 11, 21, 31) sets of 7 floats [frame, label, confidence, left, top, right,
 * bottom]. dataSize counts the floats given.
 */
interface IResultListener<T> {
    fun onStart()

    fun onStop(pauseTime: Long)

    fun onCallback(code: Int, type: Int, index: Int, detectValues: FloatArray, dataSize: Int)
}
