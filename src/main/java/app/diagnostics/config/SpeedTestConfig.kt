/*
 * Holds the tuning values for a speed test as one immutable value: per-phase durations, threads,
 * thresholds and timeouts, ping settings, chunking for cloudfront and cloudflare, and a nested
 * TestConfig.
 */
package app.diagnostics.config

/**
 * Being a data class, two configs with equal fields compare equal, and copy() can change one
 * setting while keeping the rest.
 */
data class SpeedTestConfig(
        val downloadDurationBg: Int,
        val downloadDurationFg: Int,
        val downloadDurationFgWifi: Int,
        val uploadDurationFgWifi: Int,
        val downloadThreads: Int,
        val downloadThresholdInKilobytes: Long,
        val downloadTimeout: Int,
        val numPings: Int,
        val pingMaxDuration: Int,
        val pingTimeout: Int,
        val pingWaitTime: Long,
        val uploadDurationBg: Int,
        val uploadDurationFg: Int,
        val uploadThreads: Int,
        val uploadThresholdInKilobytes: Long,
        val uploadTimeout: Int,
        val cloudfrontChunkingMethod: Int,
        val cloudfrontChunkSize: Int,
        val cloudflareChunkingMethod: Int,
        val cloudflareChunkSize: Int,
        val testConfig: TestConfig
)
