package app.model

import app.diagnostics.config.VideoConfig
import app.diagnostics.config.VideoConfigItem

/**
 * Picks the configured video test for a draw from 1 to 100 and gives the URL to play.
 */
class VideoResourceFetcher {

    /**
     * Each test takes as many of the 100 draws as its probability, in list order; a draw past
     * them all takes the last test.
     */
    fun getVideoResource(index: Int, videoConfig: VideoConfig): VideoConfigItem {
        var upTo = 0
        for (test in videoConfig.tests) {
            upTo += test.probability
            if (index <= upTo) return test
        }
        return videoConfig.tests.last()
    }

    fun getVideo(videoResource: VideoConfigItem): HostingProvider = HostingProvider.valueOf(videoResource.routine.uppercase())

    fun formatVideoResource(videoResource: VideoConfigItem, video: HostingProvider): String = videoResource.resource
}
