package fetcher

import network.TrafficStatsTagger
import java.net.HttpURLConnection
import java.net.URL

/**
 * Opens connections whose response details (code, headers) are read as the server sent them:
 * redirects are not followed.
 */
internal class DumpError(val trafficStatsTagger: TrafficStatsTagger) {
    fun openConnection(url: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            instanceFollowRedirects = false
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
        }

    companion object {
        private const val TIMEOUT_MS = 10000
    }
}
