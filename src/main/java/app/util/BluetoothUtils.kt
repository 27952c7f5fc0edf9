/*
 * Returns the device's Bluetooth address as a string, or an empty string when there is no context,
 * no adapter, a disabled adapter or any exception. Below API JELLY_BEAN_MR1 it reads the adapter
 * directly. On newer versions it reads the secure setting and falls back to the adapter when that
 * setting is empty.
 */
package app.util

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Build
import android.provider.Settings

object BluetoothUtils {

    private val TAG = BluetoothUtils::class.java.simpleName

    fun getBluetoothAddress(pContext: Context?): String {
        if (pContext == null) {
            return ""
        } else {
            try {
                val address = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    getMacDefault()
                else
                    getMacFromSettings(pContext)
                // Fall back to the adapter when the settings value is empty
                return if (address.isNotEmpty()) address else getMacDefault()
            } catch (e: Exception) {
                return ""
            }

        }
    }

    private fun getMacDefault(): String {
        val adapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

        if (adapter != null) {
            return when {
                // The adapter's address is used only while the adapter is enabled, and a null
                // address becomes an empty string.
                adapter.isEnabled() -> adapter.address ?: ""
                else -> ""
            }
        } else {
            return ""
        }
    }

    private fun getMacFromSettings(pContext: Context): String {
        // A missing setting becomes an empty string, so the caller's isNotEmpty check switches to
        // the adapter.
        return Settings.Secure.getString(pContext.contentResolver, "bluetooth_address") ?: ""
    }

}
