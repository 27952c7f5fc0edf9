/*
 * Declares native entry points in the aibench library, which is loaded once when this object is
 * first accessed, before any external call runs.
 */
package com.example.ai.jni

import com.example.ai.InputData
import com.example.ai.entity.TestResult
import com.example.ai.listener.IResultListener

object AIJni {

    init {
        System.loadLibrary("aibench")
    }

    external fun asyncInit(data: InputData, callback: IResultListener<TestResult>) : Int

    external fun asyncRunAI() : Long

    external fun asyncRelease()

    external fun setLog(isShow: Int)

    external fun test() : Int
}
