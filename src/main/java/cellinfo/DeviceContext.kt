package cellinfo

import android.annotation.SuppressLint
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import app.device.DeviceSdk
import app.device.TelephonyPhoneStateReceiver

/**
 * The device's telephony state as the jobs and triggers read it.
 */
@SuppressLint("MissingPermission")
@Suppress("DEPRECATION")
class DeviceContext(val telephonyManager: TelephonyManager?, val deviceSdk: DeviceSdk) {

    private var phoneStateReceiver: TelephonyPhoneStateReceiver? = null

    fun getNetworkType(): Int = try {
        telephonyManager?.networkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    } catch (e: SecurityException) {
        TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    fun networkGeneration(): Int = getNetworkType()

    fun isRoaming(): Boolean? = telephonyManager?.isNetworkRoaming

    /**
     * MCC and MNC of the network the device is registered on.
     */
    fun mnoNetworkCode(): String? = telephonyManager?.networkOperator

    fun mnoNetworkOperator(): String? = telephonyManager?.networkOperatorName

    /**
     * MCC and MNC of the SIM's operator.
     */
    fun networkCode(): String? = telephonyManager?.simOperator

    val locationTypeMapper = LocationTypeMapper

    /**
     * Numbers location providers; 0 is unknown.
     */
    object LocationTypeMapper {
        private val names = listOf("unknown", "gps", "network", "fused", "passive")

        fun typeOf(provider: String): Int = names.indexOf(provider).coerceAtLeast(0)

        fun typeName(type: Int): String? = names.getOrNull(type)
    }

    fun addCellsInfoChangedListener(listener: TelephonyPhoneStateReceiver.CellsInfoChangedListener) {
        val receiver = phoneStateReceiver ?: TelephonyPhoneStateReceiver().also {
            phoneStateReceiver = it
            try {
                telephonyManager?.listen(it, PhoneStateListener.LISTEN_CELL_INFO)
            } catch (e: SecurityException) {
                // cell info needs the location permission; without it no updates arrive
            }
        }
        receiver.addListener(listener)
    }
}
