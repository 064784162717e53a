package network

import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Resolves a hostname with the system resolver; the first address is the result.
 */
class SystemHostResolver : HostResolver {
    override fun resolve(hostname: String): HostResolver.Result? = try {
        HostResolver.Result(InetAddress.getByName(hostname).hostAddress ?: "", hostname)
    } catch (e: UnknownHostException) {
        null
    }
}
