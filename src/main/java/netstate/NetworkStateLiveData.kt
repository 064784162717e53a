package netstate

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import app.device.DeviceApi
import app.network.NetworkType
import app.network.NetworkUiState
import compat.Api30Support
import networkinfo.DeviceNetworkProvider
import permissions.PermissionChecker
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The current connection (type, name, local address) while observed; it updates on every
 * connectivity change.
 */
class NetworkStateLiveData(
    private val context: Context,
    private val telephonyManager: TelephonyManager?,
    private val connectivityManager: ConnectivityManager?,
    private val wifiManager: WifiManager?,
    private val networkProvider: DeviceNetworkProvider,
    private val deviceApi: DeviceApi,
    initialState: NetworkUiState,
    private val permissionChecker: PermissionChecker,
    private val api30Support: Api30Support?
) : LiveData<NetworkUiState>(initialState) {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            value = readState()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActive() {
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        value = readState()
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun readState(): NetworkUiState {
        val info = connectivityManager?.activeNetworkInfo
        if (info == null || !info.isConnected) {
            return NetworkUiState(timestamp = System.currentTimeMillis())
        }
        return if (info.type == ConnectivityManager.TYPE_WIFI) {
            NetworkUiState(System.currentTimeMillis(), NetworkType.WIFI, 1,
                if (permissionChecker.hasLocationAccess()) networkProvider.wifiName(wifiManager) else "", localAddress())
        } else {
            val networkType = when {
                telephonyManager == null || !permissionChecker.hasPhoneState() -> TelephonyManager.NETWORK_TYPE_UNKNOWN
                deviceApi.sdkInt >= Build.VERSION_CODES.R && api30Support != null -> api30Support.dataNetworkType(telephonyManager)
                else -> telephonyManager.networkType
            }
            NetworkUiState(System.currentTimeMillis(), NetworkType.MOBILE, 0,
                networkProvider.mobileName(telephonyManager, networkType), localAddress())
        }
    }

    private fun localAddress(): String = try {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address }?.hostAddress ?: ""
    } catch (e: Exception) {
        ""
    }
}
