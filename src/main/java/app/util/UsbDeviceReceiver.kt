/*
 * A broadcast receiver that tracks whether a USB device or medium is present and notifies an
 * optional listener on each change. Constructing it registers it at once with the given context
 * through two filters. One covers USB attach and detach plus the media actions, and the other
 * covers media mount and eject with a file scheme. The attached flag lives in the companion
 * object, so every instance writes the same value and the last event received wins.
 */
package app.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_MEDIA_EJECT
import android.content.Intent.ACTION_MEDIA_MOUNTED
import android.content.IntentFilter
import android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED
import android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED

class UsbDeviceReceiver(val context: Context,
                        private var onUsbListener: OnUsbListener?) : BroadcastReceiver() {

    interface OnUsbListener {
        fun onUsbStatusChanged()
    }

    companion object {
        private val TAG = UsbDeviceReceiver::class.java.simpleName

        /**
         * Starts false and changes only when one of the four handled broadcasts arrives, so a
         * device present before registration is not reflected.
         */
        @JvmStatic
        var sUsbAttached = false
    }

    init {
        registerReceiver()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            when (intent.action) {
                ACTION_USB_DEVICE_ATTACHED -> {
                    sUsbAttached = true
                    onUsbListener?.onUsbStatusChanged()
                }
                ACTION_MEDIA_MOUNTED -> {
                    sUsbAttached = true
                    onUsbListener?.onUsbStatusChanged()
                }
                ACTION_USB_DEVICE_DETACHED -> {
                    sUsbAttached = false
                    onUsbListener?.onUsbStatusChanged()
                }
                ACTION_MEDIA_EJECT -> {
                    sUsbAttached = false
                    onUsbListener?.onUsbStatusChanged()
                }
            }
        }
    }

    fun registerReceiver() {
        context.registerReceiver(this, getIntentFilter())
        // Media broadcasts carry a file: uri, so only a filter with that scheme matches them.
        context.registerReceiver(this, IntentFilter(ACTION_MEDIA_MOUNTED).apply { addAction(ACTION_MEDIA_EJECT); addDataScheme("file") })
    }

    /**
     * Pass the context used at construction; unregistering removes both filter registrations, and
     * clearing the listener stops further callbacks.
     */
    fun unRegisterReceiver(context: Context) {
        context.unregisterReceiver(this)
        onUsbListener = null
    }

    private fun getIntentFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction(ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(ACTION_USB_DEVICE_DETACHED)
        filter.addAction(ACTION_MEDIA_MOUNTED)
        filter.addAction(ACTION_MEDIA_EJECT)
        return filter
    }
}
