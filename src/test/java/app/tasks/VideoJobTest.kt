package app.tasks

import android.content.Context
import app.task.JobResult
import app.task.ProgressListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import results.VideoTestResultRecord
import sdk.SdkServers
import java.time.Duration

/**
 * The NEW_VIDEO job plays the stand-in's two-second clip with ExoPlayer. Robolectric has no
 * decoder for its track, so the player runs the clip on its own clock to the end.
 */
@RunWith(RobolectricTestRunner::class)
class VideoJobTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var http: SdkServers.Http
    private lateinit var clock: Thread
    private val failures = mutableListOf<String>()
    private val listener = object : ProgressListener {
        override fun onStart(taskId: String) {}
        override fun onUpdate(taskId: String, result: JobResult?) {}
        override fun onResult(taskId: String, result: JobResult?) {}
        override fun onFailure(taskId: String, error: String) { failures += "$taskId $error" }
        override fun onFinished(taskId: String) {}
    }

    @Before
    fun setUp() {
        http = SdkServers.Http(60_000, 2000, 0)
        // Robolectric's SystemClock stands still; ExoPlayer's playback clock needs it to follow real time.
        clock = Thread {
            var last = System.nanoTime()
            while (!Thread.currentThread().isInterrupted) {
                try { Thread.sleep(1) } catch (e: InterruptedException) { return@Thread }
                val now = System.nanoTime()
                ShadowSystemClock.advanceBy(Duration.ofNanos(now - last))
                last = now
            }
        }.apply { isDaemon = true; start() }
    }

    @After
    fun tearDown() {
        clock.interrupt()
        http.stop()
    }

    private fun engine(resource: String) = TaskEngine(context).apply {
        configUpdateTask.applyConfig("""{"configHash":"v1","settings":{"video":{"testLength":8000,
            "tests":[{"probability":100,"quality":"360p","resource":"$resource","routine":"RALTATIA"}]}},
            "tasks":[{"id":41,"name":"video","jobs":["NEW_VIDEO"],"manualExecution":true}]}""")
    }

    @Test
    fun newVideoPlaysTheClipAndReportsWhatItMeasured() {
        val engine = engine(http.baseUrl() + "/video/clip.webm")

        assertTrue(engine.runManualTask("video", listener))

        val result = engine.jobResultsRepository.getResultsByTaskIds(listOf(41L)).single()
            as VideoTestResultRecord.VideoTestResultRecordBuilder
        assertTrue(http.videoBytesSent.get() > 0)
        assertEquals("raltatia", result.platformName)
        assertEquals("127.0.0.1", result.ipAddress)
        // the clip lasts two seconds and ends the test
        assertTrue("lasted ${result.duration}", result.duration in 1800..8000)
        assertTrue(result.checkConnectivityResult, result.checkConnectivityResult.contains("PLAYER_READY")
            && result.checkConnectivityResult.contains("TEST_COMPLETE"))
    }

    @Test
    fun aVideoTheServerRefusesFailsTheJobWithoutWaitingOut() {
        val engine = engine(http.baseUrl() + "/missing/clip.webm")
        val start = System.currentTimeMillis()

        assertFalse(engine.runManualTask("video", listener))

        assertTrue(System.currentTimeMillis() - start < 8000)
        assertEquals(listOf("NEW_VIDEO unknown"), failures)
        assertTrue(engine.jobResultsRepository.getResultsByTaskIds(listOf(41L)).isEmpty())
    }
}
