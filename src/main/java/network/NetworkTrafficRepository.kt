package network

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The traffic flag is set while a data-heavy job runs, so other data-heavy tasks hold back.
 */
class NetworkTrafficRepository {
    val trafficFlag = AtomicBoolean(false)
}
