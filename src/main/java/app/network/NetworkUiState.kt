package app.network

/**
 * The connection shown in the speed-test header; connectionType is 0 for mobile, 1 for Wi-Fi and
 * -1 for none.
 */
data class NetworkUiState(
    val timestamp: Long = 0,
    val networkType: NetworkType = NetworkType.NONE,
    val connectionType: Int = -1,
    val networkName: String = "",
    val ipAddress: String = ""
)
