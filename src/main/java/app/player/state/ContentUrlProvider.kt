/*
 * Resolves every config item to the same fixed video URL, ignoring its argument.
 */
package app.player.state

import app.diagnostics.config.VideoConfigItem
import app.model.NameResolver

class ContentUrlProvider : NameResolver {
    override fun resolveName(videoConfigItem: VideoConfigItem): String {
        return "https://media.example/video/360_clipped.mp4"
    }
}
