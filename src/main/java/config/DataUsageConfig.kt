package config

/**
 * Limits in kilobytes per second; zero means no limit.
 */
data class DataUsageConfig(
    val maxDownload: Long = 0,
    val maxUpload: Long = 0,
    val measurementDurationMs: Int = 0
)
