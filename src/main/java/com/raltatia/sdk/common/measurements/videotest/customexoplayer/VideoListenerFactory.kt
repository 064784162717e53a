package com.raltatia.sdk.common.measurements.videotest.customexoplayer

import com.google.android.exoplayer2.video.VideoListener
import playerlistener.FirstFrameVideoListener
import playerversion.ExoPlayerVersionChecker

/**
 * The listener type depends on the library version, so callers receive Any and must cast to the
 * type matching the same version check.
 */
class VideoListenerFactory(
    private val versionChecker: ExoPlayerVersionChecker
) {

    /**
     * Creates a video listener using the best available implementation for the underlying lib version
     * @param onRenderedFirstFrameCallback Callback invoked when the first frame is rendered
     * @return A [VideoListener] or a player listener, depending on the lib version
     */
    fun createVideoListener(onRenderedFirstFrameCallback: () -> Unit): Any =
        if (versionChecker.supportsVideoListener()) {
            wrapVideoListener(onRenderedFirstFrameCallback)
        } else {
            // Used when the separate VideoListener interface is not supported; this listener
            // carries the same first-frame callback.
            FirstFrameVideoListener(onRenderedFirstFrameCallback)
        }

    /**
     * The callback runs on every onRenderedFirstFrame call, so the callback itself must tolerate
     * repeats.
     */
    fun wrapVideoListener(onRenderedFirstFrameCallback: () -> Unit): VideoListener =
        object : VideoListener {
            override fun onRenderedFirstFrame() {
                onRenderedFirstFrameCallback()
            }
        }
}
