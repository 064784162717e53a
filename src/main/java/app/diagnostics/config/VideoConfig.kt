/*
 * Groups the settings for a video playback test: player buffer sizes, per-stage timeouts, the list
 * of tests, YouTube page parsing patterns, and nested inner-tube and adaptive settings.
 */
package app.diagnostics.config

/**
 * Fields ending in Ms are in milliseconds; testLength carries no unit in its name.
 */
data class VideoConfig(
    val bufferForPlaybackAfterRebufferMs: Int,
    val bufferForPlaybackMs: Int,
    val maxBufferMs: Int,
    val minBufferMs: Int,
    val testLength: Long,
    val globalTimeoutMs: Long,
    val initialisationTimeoutMs: Long,
    val bufferingTimeoutMs: Long,
    val seekingTimeoutMs: Long,
    val tests: List<VideoConfigItem>,
    val videoInfoRequestTimeoutMs: Long,
    val youtubeUrlFormat: String,
    val useExoplayerAnalyticsListener: Boolean,
    val youtubeParserVersion: Int,
    val innerTubeConfig: InnerTubeConfig,
    val youtubeConsentUrl: String,
    val youtubePlayerResponseRegex: String,
    val youtubeConsentFormParamsRegex: String,
    val adaptiveConfig: AdaptiveConfig,
    val remoteUrlEndpoint: String
)
