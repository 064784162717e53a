package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * Reads the device's current connection from the ConnectivityManager.
 */
class ConnectivityProvider(context: Context) {
    private val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    /** The active connection, or null when the device is offline. */
    @Suppress("DEPRECATION")
    fun activeNetwork(): NetworkInfo? = manager?.activeNetworkInfo
}
