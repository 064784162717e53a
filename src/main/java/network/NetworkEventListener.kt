package network

/**
 * Called by the EventScheduler once a burst of one network event has settled.
 */
interface NetworkEventListener {
    fun onStabilised()
}
