package app.model

/**
 * What one video test measured; ipAddress is the address the video host resolved to and
 * checkConnectivityResult the player's timed events.
 */
class TaskResult(val platform: HostingProvider) {
    var userId: String = ""
    var batteryLevel: Int = -1
    var charging: Boolean = false
    var vmapResolverUsed: Boolean = false
    var ipAddress: String = ""
    var secondaryIpAddressUsed: String = ""
    var checkConnectivityResult: String = ""
}
