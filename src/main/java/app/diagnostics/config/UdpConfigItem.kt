package app.diagnostics.config

/**
 * One UDP test: the packets to send (count, payload and header sizes, rate) and the echo server.
 */
data class UdpConfigItem(
    val echoFactor: Int,
    val localPort: Int,
    val numberPacketsToSend: Int,
    val packetHeaderSizeBytes: Int,
    val payloadLengthBytes: Int,
    val remotePort: Int,
    val targetSendRateKbps: Int,
    val testName: String,
    val url: String
)
