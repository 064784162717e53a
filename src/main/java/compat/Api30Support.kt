package compat

import android.telephony.TelephonyManager

/**
 * From Android 11 (API 30) the mobile data network type is read with getDataNetworkType, which
 * needs the phone-state permission; mode 1 reads it, mode 0 does not.
 */
class Api30Support(private val mode: Int) {
    fun dataNetworkType(telephonyManager: TelephonyManager): Int = try {
        if (mode == 1) telephonyManager.dataNetworkType else TelephonyManager.NETWORK_TYPE_UNKNOWN
    } catch (e: SecurityException) {
        TelephonyManager.NETWORK_TYPE_UNKNOWN
    }
}
