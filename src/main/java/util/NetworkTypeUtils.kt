package util

import android.telephony.TelephonyManager
import cellular.NetworkDetails

object NetworkTypeUtils {
    /**
     * The generation of a TelephonyManager network type.
     */
    fun getGenerationSimple(networkType: Int): NetworkDetails.Generation = when (networkType) {
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM ->
            NetworkDetails.Generation.TWO_G
        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_TD_SCDMA ->
            NetworkDetails.Generation.THREE_G
        TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkDetails.Generation.THREE_POINT5_G
        TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> NetworkDetails.Generation.FOUR_G
        TelephonyManager.NETWORK_TYPE_NR -> NetworkDetails.Generation.FIVE_G
        else -> NetworkDetails.Generation.UNKNOWN
    }
}
