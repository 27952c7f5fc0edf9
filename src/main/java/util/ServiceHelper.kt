package util

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Starts a service that shows itself in the foreground, and takes it out again.
 */
object ServiceHelper {

    @JvmStatic
    fun start(context: Context, intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent)
        else context.startService(intent)
    }

    @JvmStatic
    fun stop(service: Service) {
        service.stopForeground(true)
    }
}
