package app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import com.zallemex.commonutils.R
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Enumeration
import java.util.Locale

/**
 * <p><b>Description:</b> Network related utility class.</p>
 */
object NetInfoUtil {
    /**
     * Used as the log tag for the errors reported by the IP lookups.
     */
    private val TAG = NetInfoUtil::class.java.simpleName

    /**
     * <p>Checks if the network is available and generates a toast if it is not.</p>
     * @param pContext The [Context] to use.
     * @return `true` if the network is available, `false` otherwise.
     */
    @JvmStatic
    fun checkNetworkWithToast(pContext: Context): Boolean {
        var result = false
        // The toast is shown only on the failure path, so a true result is silent.
        if (isNetworkActive(pContext)) result = true
        else ToastUtil.show(pContext, R.string.network_error)
        return result
    }

    /**
     * <p>Checks whether the network is available.</p>
     * @param pContext The [Context] to use.
     * @return `true` if the network is available, `false` otherwise.
     */
    @JvmStatic
    fun isNetworkActive(pContext: Context?): Boolean {
        var result = false
        // A null context or a missing ACCESS_NETWORK_STATE permission yields false instead of an
        // exception.
        if (null != pContext && PermissionUtil.checkPermission(pContext, Manifest.permission.ACCESS_NETWORK_STATE)) {
            val cm = pContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (null != cm) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val activeNetwork = cm.activeNetwork
                    val networkCapabilities = cm.getNetworkCapabilities(activeNetwork)
                    if (networkCapabilities != null) {
                        // On M and later a network counts as active when it carries any of these
                        // four transports. Any other transport, or no capabilities, gives false.
                        result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    }
                } else {
                    val networkInfo = cm.activeNetworkInfo
                    // Before M, the legacy NetworkInfo connected flag decides.
                    if (null != networkInfo) result = networkInfo.isConnected
                }
            }
        }
        return result
    }

    /**
     * <p>Checks whether the WiFi connection is available.</p>
     * @param pContext The [Context] to use.
     * @return `true` if the network is available, `false` otherwise.
     */
    @JvmStatic
    fun isWifiConnected(pContext: Context?): Boolean {
        var result = false
        if (null != pContext && PermissionUtil.checkPermission(pContext, Manifest.permission.ACCESS_WIFI_STATE)) {
            val wifi = pContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            val wifiInfo = wifi?.connectionInfo
            val ipAddress = wifiInfo?.ipAddress ?: 0
            val isEnabled = wifi?.isWifiEnabled ?: false
            // An enabled radio with no assigned address (0) is treated as not connected.
            if (null != wifi && isEnabled && 0 != ipAddress) {
                result = true
            }
        }
        return result
    }

    /**
     * <p>Checks whether a mobile network connection is active.</p>
     * @param pContext The [Context] to use.
     * @return `true` if mobile network connection is active, `false` otherwise.
     */
    @JvmStatic
    fun isMobileActive(pContext: Context?): Boolean {
        var result = false
        if (null != pContext && PermissionUtil.checkPermission(pContext, Manifest.permission.ACCESS_NETWORK_STATE)) {
            val cm = pContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (null != cm) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val activeNetwork = cm.activeNetwork
                    val networkCapabilities = cm.getNetworkCapabilities(activeNetwork)
                    if (networkCapabilities != null) {
                        result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    }
                } else {
                    val mobile = cm.activeNetworkInfo
                    // Before M, the active network must be connected and of type TYPE_MOBILE; on M
                    // and later only the cellular transport is checked.
                    if (mobile != null && mobile.isConnected && mobile.type == ConnectivityManager.TYPE_MOBILE) {
                        result = true
                    }
                }
            }
        }
        return result
    }

    /**
     * <p>Get the string representation of the current network type.</p>
     * @param pContext The [Context] to use.
     * @return The string representation of the network type (*WIFI*, *2G*, *3G*, *4G*, *5G*, *MOBILE* or *ETHERNET*).
     */
    @JvmStatic
    fun getNetworkTypeName(pContext: Context?): String {
        if (null == pContext) return ""

        var result = ""
        if (PermissionUtil.checkPermission(pContext, Manifest.permission.ACCESS_NETWORK_STATE)) {
            val cm = pContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (null != cm) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val activeNetwork = cm.activeNetwork
                    val networkCapabilities = cm.getNetworkCapabilities(activeNetwork)
                    result = when {
                        networkCapabilities != null -> when {
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                            // WIFI is tested before ETHERNET here, while getActiveNetworkTypeName
                            // tests ETHERNET first. A network reporting both transports is
                            // therefore named differently by the two methods.
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> getMobileGeneration(pContext)
                            else -> ""
                        }
                        else -> ""
                    }
                } else {
                    result = cm.activeNetworkInfo?.run {
                        // Before M, a connected Wi-Fi network is WIFI and any other is named
                        // through the mobile generation lookup.
                        if (isConnected) (if (type == ConnectivityManager.TYPE_WIFI) "WIFI" else getMobileGeneration(pContext)) else ""
                    } ?: ""
                }
            }
        }

        return result
    }

    /**
     * <p>Get the network generation of the current connection: *2G*, *3G*, *4G*, *5G* or *MOBILE*.</p>
     * @param pContext The [Context] to use.
     * @return The string representation of the network generation (*2G*, *3G*, *4G*, *5G* or *MOBILE*).
     */
    private fun getMobileGeneration(pContext: Context): String {
        // Stays "MOBILE" when no TelephonyManager is available or the network type matches no
        // known group.
        var result = "MOBILE"
        val tm = pContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (tm != null) {
            // This fallback stays in effect whenever reading NETWORK_TYPE_NR by reflection fails;
            // the failure is swallowed so the generation lookup still completes.
            var networkType5G = 20
            try {
                networkType5G = ReflectionHelper.getField(TelephonyManager::class.java, "NETWORK_TYPE_NR").getInt(null)
            } catch (e: Exception) {
            }
            result = when (tm.networkType) {
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
                TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS -> "3G"
                TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                // Checked after the fixed constants, so if the 5G value ever matched one of them
                // the earlier branch would win.
                networkType5G -> "5G"
                else -> "MOBILE"
            }
        }
        return result
    }

    /**
     * <p>Get the type name of the currently active data network.</p>
     * @param pContext The [Context] to use.
     * @return The string representation of the active network type (*WIFI*, *MOBILE* or *ETHERNET*).
     */
    @JvmStatic
    fun getActiveNetworkTypeName(pContext: Context?): String {
        if (null == pContext) return ""

        var result = ""
        val cm = pContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (null != cm) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val activeNetwork = cm.activeNetwork
                val networkCapabilities = cm.getNetworkCapabilities(activeNetwork)
                result = when {
                    networkCapabilities != null -> {
                        when {
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                            else -> ""
                        }
                    }
                    else -> ""
                }
            } else {
                val activeNetwork = cm.activeNetworkInfo
                result = activeNetwork?.run {
                    // Before M the legacy type name is used, and only while the network reports
                    // itself available.
                    if (isAvailable) typeName ?: "" else ""
                } ?: ""
            }
        }

        return result
    }

    /**
     * <p>Get the subtype name of the currently active data network.</p>
     * @param pContext The [Context] to use.
     * @return The string representation of the active network subtype (EDGE, LTE, etc.)
     */
    @JvmStatic
    fun getActiveSubtypeName(pContext: Context?): String {
        if (null == pContext) return ""

        var result = ""
        val cm = pContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Empty when there is no active network.
        if (null != cm) result = cm.activeNetworkInfo?.subtypeName ?: ""

        return result
    }

    /**
     * <p>Get the operator name to which the device is currently connected.</p>
     * @param pContext The [Context] to use.
     * @return The operator name.
     */
    @JvmStatic
    fun getNetworkOperatorName(pContext: Context?): String {
        if (null == pContext) return ""

        var result = ""
        val tm = pContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (null != tm) {
            // The operator name is read only when the SIM is ready; any other SIM state gives an
            // empty string.
            if (tm.simState == TelephonyManager.SIM_STATE_READY) result = tm.networkOperatorName ?: ""
        }

        return result
    }

    /**
     * <p>Get the host IPv4 address.</p>
     * @param pContext The [Context] to use.
     * @return The host IPv4 address as string.
     */
    @JvmStatic
    fun getIpv4Address(pContext: Context): String {
        var result = ""
        try {
            val wifi = pContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // When the radio reports enabled, the address comes from WifiInfo. Otherwise the
            // interfaces are scanned, but only while the state is ENABLING or ENABLED.
            if (wifi.isWifiEnabled) {
                val wifiInfo = wifi.connectionInfo
                val ipAddress = wifiInfo.ipAddress
                if (ipAddress != 0) {
                    result = "${ipAddress and 0xff}." + "${ipAddress shr 8 and 0xff}." + "${ipAddress shr 16 and 0xff}." + "${ipAddress shr 24 and 0xff}"
                }
            } else {
                val wifiState = getWifiState2(pContext)
                if (wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    val networkInterfaces = NetworkInterface.getNetworkInterfaces()
                    // The isEmpty() test ends both loops as soon as an address has been stored.
                    while (networkInterfaces.hasMoreElements() && result.isEmpty()) {
                        val networkInterface = networkInterfaces.nextElement()
                        val inetAddresses = networkInterface.inetAddresses
                        while (inetAddresses.hasMoreElements() && result.isEmpty()) {
                            val inetAddress = inetAddresses.nextElement()
                            // Skip every address that is not a non-loopback IPv4 one
                            if (inetAddress.isLoopbackAddress || inetAddress !is Inet4Address) continue
                            result = inetAddress.hostAddress
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Any failure is logged and an empty string returned.
            AppLog.error(TAG, "getHostIp ", ex)
        }

        return result
    }

    /**
     * <p>Get the host IPv6 address.</p>
     * @param pContext The [Context] to use.
     * @return The host IPv6 address as string.
     */
    @JvmStatic
    fun getIpv6Address(pContext: Context): String {
        var result = ""
        try {
            val wifiState = getWifiState2(pContext)
            // Interfaces are scanned only while Wi-Fi is enabling or enabled; in any other state
            // the result is empty.
            if (wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_ENABLED) {
                val networkInterfaces = NetworkInterface.getNetworkInterfaces()
                while (networkInterfaces.hasMoreElements() && result.isEmpty()) {
                    val networkInterface = networkInterfaces.nextElement()
                    val inetAddresses = networkInterface.inetAddresses
                    while (inetAddresses.hasMoreElements() && result.isEmpty()) {
                        val inetAddress = inetAddresses.nextElement()
                        // Skip every address that is not a non-loopback IPv6 one
                        if (inetAddress.isLoopbackAddress || inetAddress !is Inet6Address) continue
                        result = inetAddress.hostAddress
                    }
                }
            }
        } catch (ex: Exception) {
            AppLog.error(TAG, "getHostIp ", ex)
        }

        return result
    }

    /**
     * <p>Get the device MAC address.</p>
     * @param pContext The [Context] to use.
     * @return The device MAC address.
     */
    @JvmStatic
    fun getMacAddress(pContext: Context?): String? {
        if (null == pContext) return ""

        var result: String
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // First attempt
                result = this.getMacAddressFromIp()
                if (result.isEmpty()) result = this.getMachineHardwareAddress() // Second attempt
            } else {
                val wifiMan = pContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                val wifiInf = wifiMan?.connectionInfo
                result = wifiInf?.macAddress ?: ""
            }
        } catch (ex: Exception) {
            // Any failure in either path is reported as an empty string rather than thrown.
            result = ""
        }

        return result
    }

    /**
     * <p>Get the device MAC address from the interface of the last non-loopback IP address.</p>
     * @return The device MAC address.
     */
    @JvmStatic
    private fun getMacAddressFromIp(): String {
        var result = ""
        // Locking on the class object serialises concurrent callers of this scan.
        synchronized(NetInfoUtil::class.java) {
            try {
                // List all network interfaces
                val networkInterfaces: Enumeration<NetworkInterface>? = NetworkInterface.getNetworkInterfaces()
                if (networkInterfaces != null) {
                    // Iterate through the interfaces
                    while (networkInterfaces.hasMoreElements()) {
                        val netInter = networkInterfaces.nextElement()
                        val inetAddresses: Enumeration<InetAddress> = netInter.inetAddresses
                        // List all host IP addresses
                        while (inetAddresses.hasMoreElements()) {
                            val inetAddress: InetAddress = inetAddresses.nextElement()
                            // Get non-loopback interface IP address
                            if (!inetAddress.isLoopbackAddress) {
                                // Each match overwrites the previous one, so after the full scan
                                // this holds the last non-loopback address of the last interface
                                // that has one, not the first.
                                result = inetAddress.hostAddress
                            }
                        }
                    }
                }

                //Get interface from IP and MAC object
                val netInter: NetworkInterface? = NetworkInterface.getByInetAddress(InetAddress.getByName(result))
                if (null != netInter) {
                    // Get MAC address from interface
                    val macBytes: ByteArray? = netInter.hardwareAddress
                    // Build MAC string
                    if (null != macBytes) {
                        val sb = StringBuffer(macBytes.size)
                        for (i in macBytes.indices) {
                            if (i != 0) sb.append(':')
                            // Masking with 0xFF turns a negative byte into 0 to 255 before hex
                            // conversion, and single digits are zero-padded. Example: byte -1
                            // gives "ff", byte 10 gives "0a", and after upper-casing a MAC reads
                            // like "0A:FF:...".
                            var mac = Integer.toHexString(macBytes[i].toInt() and 0xFF)
                            if (mac.length == 1) mac = "0$mac"
                            sb.append(mac)
                        }
                        result = sb.toString().toUpperCase(Locale.getDefault())
                    }
                }
            } catch (ex: Exception) {
                AppLog.error(TAG, "getMacAddressFromIp ", ex)
                result = ""
            }
        }
        return result
    }

    /**
     * <p>Get the hardware address of the first network interface that has one.</p>
     * @return The device MAC address.
     */
    private fun getMachineHardwareAddress(): String {
        var interfaces: Enumeration<NetworkInterface>? = null
        try {
            interfaces = NetworkInterface.getNetworkInterfaces()
        } catch (ex: SocketException) {
            // Nothing to do
        }
        var hardWareAddress = ""
        interfaces?.run {
            while (this.hasMoreElements()) {
                try {
                    val iF = this.nextElement()
                    val addr = iF.hardwareAddress
                    // Each byte becomes two upper-case hex digits joined by colons. An empty array
                    // yields an empty string, so the loop moves on to the next interface.
                    // An interface without a hardware address, such as loopback, gives null.
                    val strAddr = addr?.joinToString(":") { "%02X".format(it) } ?: ""
                    if (strAddr.isNotEmpty()) {
                        hardWareAddress = strAddr
                        break
                    }
                } catch (ex: SocketException) {
                    // Nothing to do
                }

            }
        }
        return hardWareAddress
    }

    /**
     * Get apn mobile proxy
     * @param context The [Context] to use.
     * @return Apn mobile proxy
     */
    @JvmStatic
    fun getApnProxy(context: Context): String {
        var result = ""
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without an active network the result is empty.
        val netInfo = cm.activeNetworkInfo ?: return result
        val nType = netInfo.type

        if (nType == ConnectivityManager.TYPE_WIFI) result = ""
        else if (nType == ConnectivityManager.TYPE_MOBILE) {
            val extraInfo = netInfo.extraInfo
            if (null != extraInfo) {
                // Matching is done on the lower-cased extra info, so the case of the APN name does
                // not matter.
                val lowExtra = extraInfo.toLowerCase()
                result = when {
                    // The proxy hosts are fixed strings chosen by substring match. Any other
                    // mobile APN, Wi-Fi, or another network type yields an empty string.
                    lowExtra.contains("cmwap") or lowExtra.contains("3gwap") or lowExtra.contains("uniwap") -> "10.0.0.172"
                    lowExtra.contains("ctwap") -> "10.0.0.200"
                    else -> ""
                }
            }
        }
        return result
    }

    /**
     * <p>Receives the SSID of the WiFi network to which we are connected.</p>
     * @param pContext The [Context] to use.
     * @return The SSID of the WiFi network.
     */
    @JvmStatic
    fun getWifiSsid(pContext: Context?): String {
        return try {
            if (null != pContext) {
                val wifi = pContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifi.connectionInfo
                val ssid = wifiInfo.ssid
                // Placeholder values containing "unknown" or "ssid" are mapped to an empty string.
                // Any other SSID is returned exactly as WifiInfo reports it.
                if (ssid.contains("unknown")) ""
                else if (ssid.contains("ssid")) ""
                else ssid
            } else ""
        } catch (ex: Exception) {
            // A null context or any failure yields an empty string.
            AppLog.error(TAG, "", ex)
            ""
        }
    }

    /**
     * <p>Get the WiFi connection state. It can be one of the values:<br>
     * <ul>
     *   <li>[WifiManager.WIFI_STATE_DISABLING], [WifiManager.WIFI_STATE_DISABLED], [WifiManager.WIFI_STATE_ENABLING], [WifiManager.WIFI_STATE_ENABLED], [WifiManager.WIFI_STATE_UNKNOWN]</li>
     *</ul></p>
     * @param pContext The [Context] to use.
     * @return The WiFi connection state.
     */
    @JvmStatic
    fun getWifiState2(pContext: Context): Int {
        // The cast throws if no WifiManager is available; the IP lookups in this object call this
        // inside their try blocks.
        val wifi = pContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifi.wifiState
    }

    /**
     * <p>Receives the RSSI (*Received Signal Strength Indication*) of the WiFi network to which we are connected.</p>
     * @param pContext The [Context] to use.
     * @return The Signal Strength Level of the WiFi network. The value retrieved may be compared to [android.net.wifi.WifiManager.calculateSignalLevel].
     */
    @JvmStatic
    fun getWifiSignalLevel(pContext: Context?): Int {
        var result = 0
        try {
            if (null != pContext) {
                val wifi = pContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifi.connectionInfo
                // RSSI is reported in dBm and is normally negative, so the default 0 marks a null
                // context or a failed read.
                result = wifiInfo.rssi
            }
        } catch (ignored: Exception) {}

        return result
    }

    /**
     * <p>Checks whether the system has the WiFi features:
     * [PackageManager.FEATURE_WIFI]
     * [PackageManager.FEATURE_WIFI_AWARE]
     * [PackageManager.FEATURE_WIFI_DIRECT]
     * [PackageManager.FEATURE_WIFI_PASSPOINT]
     * [PackageManager.FEATURE_WIFI_RTT]</p>
     * @param pContext The [Context] to use.
     * @return `true` if the feature is available, `false` otherwise.
     */
    @JvmStatic
    fun isWiFiSupported(pContext: Context?): Boolean {
        var result = false
        if (pContext != null) {
            val packageManager = pContext.packageManager
            if (packageManager != null) {
                // False when the context or its package manager is null.
                result = packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)
            }
        }
        return result
    }

    /**
     * Checks FEATURE_WIFI_AWARE. The version guard limits the query to Android O and later, where
     * this feature constant exists; older releases always give false.
     */
    @JvmStatic
    fun isWiFiAwareSupported(pContext: Context?): Boolean {
        var result = false
        if (pContext != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            val packageManager = pContext.packageManager
            if (packageManager != null) {
                result = packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_AWARE)
            }
        }
        return result
    }

    /**
     * Checks FEATURE_WIFI_DIRECT. No version guard is applied, and a null context gives false.
     */
    @JvmStatic
    fun isWiFiDirectSupported(pContext: Context?): Boolean {
        var result = false
        if (pContext != null) {
            val packageManager = pContext.packageManager
            if (packageManager != null) {
                result = packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)
            }
        }
        return result
    }

    /**
     * Checks FEATURE_WIFI_PASSPOINT. Only releases above O, starting with O_MR1, are queried;
     * older ones give false.
     */
    @JvmStatic
    fun isWiFiPasspointSupported(pContext: Context?): Boolean {
        var result = false
        if (pContext != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            val packageManager = pContext.packageManager
            if (packageManager != null) {
                result = packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_PASSPOINT)
            }
        }
        return result
    }

    /**
     * Checks FEATURE_WIFI_RTT. Only releases above O_MR1, starting with P, are queried; older ones
     * give false.
     */
    @JvmStatic
    fun isWiFiRTTSupported(pContext: Context?): Boolean {
        var result = false
        if (pContext != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            val packageManager = pContext.packageManager
            if (packageManager != null) {
                result = packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_RTT)
            }
        }
        return result
    }
}
