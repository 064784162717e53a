package playerlistener

import com.google.android.exoplayer2.Player

/**
 * Calls back when the player renders its first video frame.
 */
class FirstFrameVideoListener(private val onRenderedFirstFrameCallback: () -> Unit) : Player.Listener {
    override fun onRenderedFirstFrame() {
        onRenderedFirstFrameCallback()
    }
}
