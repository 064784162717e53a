package repository

/**
 * Optional libraries jobs may need; className is the class whose presence shows the library.
 */
enum class Dependency(val className: String) {
    EXOPLAYER("com.google.android.exoplayer2.ExoPlayer"),
    EXOPLAYER_DASH("com.google.android.exoplayer2.source.dash.DashMediaSource"),
    EXOPLAYER_HLS("com.google.android.exoplayer2.source.hls.HlsMediaSource")
}
