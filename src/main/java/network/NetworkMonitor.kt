package network

import android.app.Application
import permissions.PermissionChecker2
import preferences.AppPreferences

/**
 * Watches the device's connection for the app.
 */
class NetworkMonitor(
    val application: Application,
    val preferences: AppPreferences,
    val connectivityProvider: ConnectivityProvider,
    val permissionChecker: PermissionChecker2
) {

    /** The kind of the current connection ("WIFI", "MOBILE", ...), or "NONE" when offline. */
    @Suppress("DEPRECATION")
    fun currentNetworkType(): String {
        val network = connectivityProvider.activeNetwork()
        return if (network != null && network.isConnected) network.typeName ?: "NONE" else "NONE"
    }

    /**
     * A connection as last seen: its ConnectivityManager type and whether it is connected.
     */
    data class NetworkState(val type: Int, val connected: Boolean)
}
