package network

/**
 * Watches the device's connection for the app.
 */
class NetworkMonitor {

    /**
     * A connection as last seen: its ConnectivityManager type and whether it is connected.
     */
    data class NetworkState(val type: Int, val connected: Boolean)
}
