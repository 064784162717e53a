package networkinfo

import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import app.device.DeviceApi

/**
 * Names the network the device is on: the Wi-Fi SSID, or the mobile operator with its generation.
 */
class DeviceNetworkProvider(private val deviceApi: DeviceApi) {

    fun wifiName(wifiManager: WifiManager?): String {
        val ssid = wifiManager?.connectionInfo?.ssid ?: return ""
        return if (ssid == WifiManager.UNKNOWN_SSID) "" else ssid.trim('"')
    }

    fun mobileName(telephonyManager: TelephonyManager?, networkType: Int): String {
        val operator = telephonyManager?.networkOperatorName ?: ""
        val generation = when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2G"
            TelephonyManager.NETWORK_TYPE_LTE -> "4G"
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> ""
            else -> if (deviceApi.sdkInt >= Build.VERSION_CODES.Q && networkType == TelephonyManager.NETWORK_TYPE_NR) "5G" else "3G"
        }
        return listOf(operator, generation).filter { it.isNotEmpty() }.joinToString(" ")
    }
}
