package app.common

import android.content.Context
import app.network.NetworkType
import app.network.NetworkUiState
import meteor.test.and.grade.internet.connection.speed.R

/**
 * The header text for a connection, e.g. "Wi-Fi HomeNet" or "Mobile Operator 4G".
 */
object ResultFormatter {
    @JvmStatic
    fun format(context: Context, state: NetworkUiState): String {
        val type = when (state.networkType) {
            NetworkType.WIFI -> context.getString(R.string.connection_wifi)
            NetworkType.MOBILE -> context.getString(R.string.connection_mobile)
            NetworkType.NONE -> return context.getString(R.string.connection_none)
        }
        return if (state.networkName.isEmpty()) type else "$type ${state.networkName}"
    }
}
