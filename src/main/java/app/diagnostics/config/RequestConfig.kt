package app.diagnostics.config

import config.LocationConfig
import time.DateTimeRepository

/**
 * A device location fix; time is the wall-clock time of the fix, -1 when there is none.
 */
data class RequestConfig(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val accuracy: Float = 0f,
    val provider: String = "",
    val time: Long = -1
) {
    fun isEnabled(): Boolean = time >= 0

    /**
     * Recent when the fix is no older than the configured maximum latency.
     */
    fun isRecent(dateTimeRepository: DateTimeRepository, locationConfig: LocationConfig): Boolean =
        isEnabled() && dateTimeRepository.currentTimeMillis() - time <= locationConfig.maxLatencyMs
}
