package util

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Sends the app's broadcasts on its one local channel, where the screens listen.
 */
class BroadcastSender private constructor(private val manager: LocalBroadcastManager) {

    fun send(intent: Intent): Boolean = manager.sendBroadcast(intent)

    companion object {
        @JvmStatic
        fun from(context: Context) = BroadcastSender(LocalBroadcastManager.getInstance(context))
    }
}
