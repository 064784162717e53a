package app.tasks.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import network.NetworkMonitor

/**
 * The device's current connection, refreshed on every connectivity broadcast; listeners hear of
 * each change.
 */
class NetworkStateRepository(private val context: Context) {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val listeners = ArrayList<NetworkStateListener>()

    @Volatile
    private var connectionState = DISCONNECTED

    @Volatile
    private var type = -1

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refresh()
        }
    }

    @Suppress("DEPRECATION")
    fun start() {
        refresh()
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * Re-reads the active network and notifies listeners when the connection or its type changed.
     */
    @Suppress("DEPRECATION")
    fun refresh() {
        val info = connectivityManager.activeNetworkInfo
        val newState = if (info != null && info.isConnected) CONNECTED else DISCONNECTED
        val newType = info?.type ?: -1
        if (newState == connectionState && newType == type) return
        connectionState = newState
        type = newType
        synchronized(listeners) { ArrayList(listeners) }.forEach { it.onNetworkUpdated() }
    }

    fun getConnectionState(): Int = connectionState

    fun networkType(): Int = type

    fun addListener(listener: NetworkStateListener) {
        synchronized(listeners) { if (!listeners.contains(listener)) listeners.add(listener) }
    }

    fun removeListener(listener: NetworkStateListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    interface NetworkStateListener {
        var networkState: NetworkMonitor.NetworkState?

        fun onNetworkUpdated()
    }

    companion object {
        const val DISCONNECTED = 0
        const val CONNECTED = 1
    }
}
