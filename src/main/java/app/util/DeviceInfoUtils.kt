/*
 * Gathers device identity and network details for an Android app: build properties, the Android
 * ID, the hardware serial, telephony identifiers, and the operator codes of the current network
 * and the SIM. The public getIMEI combines these into one identifier and caches the first result
 * in sFixIMEI for the life of the process. Its last fallback is getSgId, which stores an id in
 * SPreferenceUtil under KEY_SGID so the id survives restarts. Failures in getAndroidId, the
 * telephony lookup and getSerial are caught and come back as an empty string.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import java.util.UUID

object DeviceInfoUtils {
    
    val manufacturer: String
        get() = Build.MANUFACTURER
    
    val brand: String
        get() = Build.BRAND
    
    val model: String
        get() = Build.MODEL
    
    val device: String
        get() = Build.DEVICE
    
    val product: String
        get() = Build.PRODUCT
    
    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT
    
    val androidVersion: String
        get() = Build.VERSION.RELEASE
    
    @SuppressLint("HardwareIds")
    fun getAndroidId(pContext: Context): String {
        return try {
            Settings.Secure.getString(pContext.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            ""
        }
    }
    
    /**
     * Holds the result of the non-telephony path of getIMEI; empty means it has not been worked
     * out yet, and once set it is returned unchanged by every later call.
     */
    private var sFixIMEI: String = ""
    
    private val sMacAddress: String? = null
    
    // Tries the Android ID, then the serial, then a hash of build fields and the stored id
    fun getIMEI(pContext: Context, pIsTrue: Boolean): String {
        // When true, TelephonyManager is queried on every call, and neither the cache nor the
        // fallback chain is involved.
        if (pIsTrue) return getIMEI(pContext)
        if (sFixIMEI.isNotEmpty()) return sFixIMEI
        
        // A non-empty Android ID ends the search at once and is kept as the cached value.
        sFixIMEI = getAndroidId(pContext)
        if (sFixIMEI.isNotEmpty()) {
            return sFixIMEI
        }
        
        sFixIMEI = getSerial()
        try {
            // A serial that contains either run of digits is cleared, so it falls through to the
            // hash below.
            if (sFixIMEI.isNotEmpty() && (sFixIMEI.contains("000000") || sFixIMEI.contains("123456"))) {
                sFixIMEI = ""
            }
            // A serial shorter than 14 characters is also replaced, e.g. a 12-character serial
            // leads to hashing MODEL + DEVICE + MANUFACTURER + the stored id.
            if (sFixIMEI.isEmpty() || sFixIMEI.length < 14) {
                sFixIMEI = Build.MODEL + Build.DEVICE + Build.MANUFACTURER + getSgId(pContext)
                val sha = DigestUtils.sha1Hex(sFixIMEI)
                // The digest replaces the concatenation only when it is longer than 30 characters;
                // otherwise the plain concatenation stays as the id.
                if (sha.length > 30) {
                    sFixIMEI = sha
                }
            }
        } catch (e: Exception) {
            // On an exception, whatever sFixIMEI held at that moment is returned and stays cached.
            AppLog.e(TAG, "getIMEI ", e)
        }
        
        return sFixIMEI
    }
    
    /**
     * Returns an empty string when there is no TelephonyManager or when any call on it throws.
     */
    private fun getIMEI(context: Context): String {
        var deviceUniqueIdentifier = ""
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            if (tm != null) {
                // From O onward it reads imei and falls back to meid when that is empty. Before O
                // it reads deviceId; on M and later it then tries getDeviceId with PHONE_TYPE_GSM
                // and then with PHONE_TYPE_CDMA.
                deviceUniqueIdentifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!tm.imei.isEmpty()) {
                        tm.imei
                    } else {
                        tm.meid
                    }
                } else {
                    if (tm.deviceId.isNotEmpty()) {
                        tm.deviceId
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            var gsm = tm.getDeviceId(TelephonyManager.PHONE_TYPE_GSM)
                            if (gsm.isEmpty()) {
                                gsm = tm.getDeviceId(TelephonyManager.PHONE_TYPE_CDMA)
                            }
                            gsm
                        } else {
                            tm.deviceId
                        }
                    }
                }
            }
        } catch (pEx: Exception) {
        }
        return deviceUniqueIdentifier
    }
    
    /**
     * A serial equal to Build.UNKNOWN, in any case, becomes an empty string. On O and later, an
     * exception from Build.getSerial also leaves it empty.
     */
    fun getSerial(): String {
        var value = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val serial = Build.getSerial()
                if (!serial.equals(Build.UNKNOWN, ignoreCase = true)) value = serial
            } catch (ignored: Exception) {
            }
        } else {
            val serial = Build.SERIAL
            if (!serial.equals(Build.UNKNOWN, ignoreCase = true)) value = serial
        }
        return value
    }
    
    /**
     * A stored id is reused as is. Otherwise ro.serialno is used if it is longer than 10
     * characters, and the Android ID if it is not. Anything shorter than 5 characters is then
     * replaced by a random UUID.
     */
    fun getSgId(pContext: Context): String {
        var id = SPreferenceUtil.getInstance(pContext).getString(KEY_SGID, "") ?: ""
        if (id.isEmpty()) {
            val serialNo = SystemProp.get("ro.serialno")
            id = if (serialNo != null) {
                if (serialNo.length <= 10) getAndroidId(pContext) else serialNo
            } else {
                ""
            }
            if (id.length < 5) {
                id = ""
                try {
                    id = UUID.randomUUID().toString()
                } catch (ignored: Exception) {
                }
            }
        }
        // Any non-empty id is written back, including one just read from preferences.
        if (id.isNotEmpty()) {
            SPreferenceUtil.getInstance(pContext).putString(KEY_SGID, id)
        }
        return id
    }
    
    /**
     * networkOperator is the MCC followed by the MNC, so "310260" gives "310" here and "260" from
     * getMNC. Strings shorter than 5 characters give "".
     */
    fun getMCC(context: Context?): String {
        var mnc = ""
        if (context == null) return mnc
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (tm != null) {
            val carrier = tm.networkOperator
            mnc = if (carrier != null && carrier.length >= 5) {
                carrier.substring(0, 3)
            } else {
                ""
            }
        }
        return mnc
    }
    
    fun getMNC(context: Context?): String {
        var mnc = ""
        if (context == null) return mnc
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (tm != null) {
            val carrier = tm.networkOperator
            mnc = if (carrier != null && carrier.length >= 5) {
                carrier.substring(3)
            } else {
                ""
            }
        }
        return mnc
    }
    
    /**
     * Same split as getMCC, but applied to simOperator, so it describes the SIM rather than the
     * network in use.
     */
    fun getSimMCC(context: Context?): String {
        var mnc = ""
        if (context == null) return mnc
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (tm != null) {
            val carrier = tm.simOperator
            mnc = if (carrier != null && carrier.length >= 5) {
                carrier.substring(0, 3)
            } else {
                ""
            }
        }
        return mnc
    }
    
    fun getSimMNC(context: Context?): String {
        var mnc = ""
        if (context == null) return mnc
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (tm != null) {
            val carrier = tm.simOperator
            mnc = if (carrier != null && carrier.length >= 5) {
                carrier.substring(3)
            } else {
                ""
            }
        }
        return mnc
    }
    
    private val KEY_SGID = "SGID"
    private val TAG = DeviceInfoUtils::class.java.simpleName
}
