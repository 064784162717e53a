/*
 * Holds two fixed UDP test settings; the second copies the first, changing only name and server.
 */
package app.diagnostics.config

internal object TestConfigs {

    /**
     * Sends 200 packets, 150 payload bytes each, at a 24 kbps target.
     */
    val defaultConfig = UdpConfigItem(
        echoFactor = 1,
        localPort = 64672,
        numberPacketsToSend = 200,
        packetHeaderSizeBytes = 28,
        payloadLengthBytes = 150,
        remotePort = 27373,
        targetSendRateKbps = 24,
        testName = "ec2_0-whatsapp-opus-24kbps",
        url = "udp-a.measure.example",
    )

    // Same settings as the default, aimed at another test server
    val gceConfig = defaultConfig.copy(
        testName = "gce_0-whatsapp-opus-24kbps",
        url = "udp-b.measure.example",
    )
}
