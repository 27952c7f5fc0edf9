/*
 * Wraps NotificationManagerCompat so that callers can post a notification, cancel one id, or
 * cancel them all.
 */
package util

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * Posts and removes the app's notifications.
 */
class NotificationHelper private constructor(context: Context) {

    private val manager = NotificationManagerCompat.from(context)

    fun notify(id: Int, notification: Notification) = manager.notify(id, notification)

    fun cancel(id: Int) = manager.cancel(id)

    fun cancelAll() = manager.cancelAll()

    companion object {
        // Each call builds a new helper, always from the application context rather than the
        // caller's.
        @JvmStatic
        fun getInstance(context: Context) = NotificationHelper(context.applicationContext)
    }
}
