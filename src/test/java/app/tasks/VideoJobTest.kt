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
import sdk.SdkServers
import com.raltatia.sdk.framework.SdkActiveTestsSupport
import tasks.ReportServer
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

/**
 * The NEW_VIDEO job plays the stand-in's two-second clip with ExoPlayer. Robolectric has no
 * decoder for its track, so the player runs the clip on its own clock to the end. SEND_RESULTS
 * then uploads the result to the report stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class VideoJobTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var http: SdkServers.Http
    private lateinit var clock: Thread
    private lateinit var reportServer: ReportServer
    private lateinit var defaultFactory: SSLSocketFactory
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
        clock = SdkActiveTestsSupport.startRealTimeClock()
        // On a device the network security config trusts the report endpoint; here the JVM's HTTPS does.
        reportServer = ReportServer(60_000)
        defaultFactory = ReportServer.trustAppCertificate(context)
    }

    @After
    fun tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory)
        reportServer.stop()
        clock.interrupt()
        http.stop()
    }

    private fun engine(resource: String) = TaskEngine(context).apply {
        configUpdateTask.applyConfig("""{"configHash":"v1","settings":{"video":{"testLength":8000,
            "tests":[{"probability":100,"quality":"360p","resource":"$resource","routine":"RALTATIA"}]}},
            "tasks":[{"id":41,"name":"video","jobs":["NEW_VIDEO","SEND_RESULTS"],"manualExecution":true,
            "dataEndpoint":"${reportServer.url()}"}]}""")
    }

    @Test
    fun newVideoPlaysTheClipAndReportsWhatItMeasured() {
        val engine = engine(http.baseUrl() + "/video/clip.webm")

        assertTrue(engine.runManualTask("video", listener))

        assertTrue(http.videoBytesSent.get() > 0)
        val reports = reportServer.reports.single().getJSONArray("reports")
        val result = (0 until reports.length()).map { reports.getJSONObject(it) }.single { it.getString("NAME") == "NEW_VIDEO" }
        assertEquals("raltatia", result.getString("platformName"))
        assertEquals("127.0.0.1", result.getString("ipAddress"))
        // the clip lasts two seconds and ends the test
        val duration = result.getLong("duration")
        assertTrue("lasted $duration", duration in 1800..8000)
        val events = result.getString("checkConnectivityResult")
        assertTrue(events, events.contains("PLAYER_READY") && events.contains("TEST_COMPLETE"))
    }

    @Test
    fun aVideoTheServerRefusesFailsTheJobWithoutWaitingOut() {
        val engine = engine(http.baseUrl() + "/missing/clip.webm")
        val start = System.currentTimeMillis()

        assertFalse(engine.runManualTask("video", listener))

        assertTrue(System.currentTimeMillis() - start < 8000)
        assertEquals(listOf("NEW_VIDEO unknown"), failures)
        assertTrue(reportServer.reports.isEmpty())
    }
}
