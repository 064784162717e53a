package networktype

import android.telephony.TelephonyManager

/**
 * Groups TelephonyManager network types into the classes the test settings are given for.
 */
object NetworkTypeResolver {

    enum class NetworkClass { UNKNOWN, TWO_G, TWO_G_P, THREE_G, THREE_G_P, FOUR_G }

    fun fromNetworkType(networkType: Int): NetworkClass = when (networkType) {
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_GSM, TelephonyManager.NETWORK_TYPE_IDEN,
        TelephonyManager.NETWORK_TYPE_CDMA -> NetworkClass.TWO_G
        TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_1xRTT -> NetworkClass.TWO_G_P
        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkClass.THREE_G
        TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkClass.THREE_G_P
        TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN,
        TelephonyManager.NETWORK_TYPE_NR -> NetworkClass.FOUR_G
        else -> NetworkClass.UNKNOWN
    }
}
