package app.manifest

import app.device.DeviceSdk
import fetcher.DumpError
import network.HttpDownloader
import network.TrafficStatsTagger
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import kotlin.concurrent.thread

/**
 * A manifest counts as live only when it is DASH, served in place and not marked as a past live.
 * The server answers raw HTTP so the header names arrive in lower case, as a device reads them.
 */
@RunWith(RobolectricTestRunner::class)
class VideoManifestCheckerTest {

    private val responses = mapOf(
        "/live.mpd" to ("HTTP/1.1 200 OK\r\ncontent-type: application/dash+xml\r\n" to "<MPD type=\"dynamic\"/>"),
        "/was-live.mpd" to ("HTTP/1.1 200 OK\r\ncontent-type: application/dash+xml\r\n" to "<MPD><!-- FBWasLive --></MPD>"),
        "/moved.mpd" to ("HTTP/1.1 302 Found\r\ncontent-type: application/dash+xml\r\nlocation: /live.mpd\r\n" to ""),
        "/clip.mp4" to ("HTTP/1.1 200 OK\r\ncontent-type: video/mp4\r\n" to "0000")
    )
    private val server = ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress())
    private val serving = thread(isDaemon = true) {
        while (!server.isClosed) {
            val socket = try { server.accept() } catch (e: Exception) { break }
            socket.use {
                val path = it.getInputStream().bufferedReader().readLine().split(" ")[1]
                val (head, body) = responses.getValue(path)
                it.getOutputStream().write(
                    "${head}content-length: ${body.length}\r\nconnection: close\r\n\r\n$body".toByteArray())
            }
        }
    }
    private val tagger = TrafficStatsTagger(DeviceSdk())
    private val checker = LiveManifestChecker(HttpDownloader(tagger), DumpError(tagger))

    private fun url(path: String) = "http://127.0.0.1:${server.localPort}$path"

    @After
    fun tearDown() {
        server.close()
        serving.join(2000)
    }

    @Test
    fun aDashManifestServedInPlaceIsLive() {
        assertTrue(checker.isLive(url("/live.mpd")))
    }

    @Test
    fun aManifestMarkedAsPastLiveIsNotLive() {
        assertFalse(checker.isLive(url("/was-live.mpd")))
    }

    @Test
    fun aRedirectedManifestIsNotLive() {
        assertFalse(checker.isLive(url("/moved.mpd")))
    }

    @Test
    fun otherContentIsNotLive() {
        assertFalse(checker.isLive(url("/clip.mp4")))
    }

    @Test
    fun anUnreachableServerIsNotLive() {
        val closed = url("/live.mpd")
        server.close()
        assertFalse(checker.isLive(closed))
    }
}
