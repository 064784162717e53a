package app.model

import java.util.UUID

/**
 * One video to play: its URL, the test length in milliseconds and where it is hosted.
 */
class TaskRequest(val url: String, val duration: Long, val platform: HostingProvider) {
    val id: String = UUID.randomUUID().toString()
}
