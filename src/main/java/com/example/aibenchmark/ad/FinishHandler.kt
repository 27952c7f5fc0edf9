/*
 * Holds back the switch from the splash to the main screen until the splash is in the foreground,
 * running on the main looper. setActivity keeps the screen weakly and marks it resumed, and
 * onPause clears that mark. handleMessage either opens the main screen or remembers the request as
 * pending, and the next setActivity sends it again.
 */
package com.example.aibenchmark.ad

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.example.aibenchmark.ui.activity.AIBenchmarkStart
import java.lang.ref.WeakReference

/**
 * Ends the splash: message 0 opens the main screen. While the splash is paused the message waits
 * until it resumes (setActivity).
 */
class FinishHandler : Handler(Looper.getMainLooper()) {

    /**
     * Held weakly so a queued message does not keep a finished splash in memory.
     */
    private var activity: WeakReference<AIBenchmarkStart>? = null
    private var resumed = false
    private var pending = false

    fun setActivity(activity: AIBenchmarkStart) {
        this.activity = WeakReference(activity)
        resumed = true
        if (pending) {
            pending = false
            sendEmptyMessage(MSG_FINISH)
        }
    }

    fun onPause() {
        resumed = false
    }

    override fun handleMessage(msg: Message) {
        if (msg.what != MSG_FINISH) return
        val start = activity?.get()
        if (resumed && start != null && !start.isFinishing) {
            start.startActivityMainAndFinishSelf()
        } else {
            pending = true
        }
    }

    companion object {
        private const val MSG_FINISH = 0
    }
}
