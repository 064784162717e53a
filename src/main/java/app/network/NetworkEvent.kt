package app.network

/**
 * The three network events the EventScheduler debounces, one slot each.
 */
enum class NetworkEvent {
    CELLULAR_CONNECTED_STATE_UPDATED,
    WIFI_CONNECTED_STATE_UPDATED,
    WIFI_ON_OFF_STATE_UPDATED
}
