package config

data class LocationConfig(
    val prioritizedTimeoutMs: Int = 10000,
    val timeoutMs: Int = 5000,
    val maxLatencyMs: Long = 600000,
    val minChangeMeters: Int = 0
)
