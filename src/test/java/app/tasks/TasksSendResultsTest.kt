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
import speed.SpeedTestServer
import tasks.ReportServer
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

@RunWith(RobolectricTestRunner::class)
class TasksSendResultsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: ReportServer
    private lateinit var speedServer: SpeedTestServer
    private lateinit var defaultFactory: SSLSocketFactory
    private val events = mutableListOf<String>()
    private val listener = object : ProgressListener {
        override fun onStart(taskId: String) { events += "start $taskId" }
        override fun onUpdate(taskId: String, result: JobResult?) {}
        override fun onResult(taskId: String, result: JobResult?) { events += "result $taskId" }
        override fun onFailure(taskId: String, error: String) { events += "failure $taskId" }
        override fun onFinished(taskId: String) { events += "finished" }
    }

    /**
     * On a device the network security config makes the app trust the report endpoint's
     * certificate; here the JVM's HTTPS gets the same trust anchor.
     */
    @Before
    fun setUp() {
        server = ReportServer(60_000)
        speedServer = SpeedTestServer(60_000)
        defaultFactory = ReportServer.trustAppCertificate(context)
    }

    @After
    fun tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory)
        server.stop()
        speedServer.stop()
    }

    private fun engine(endpoint: String) = TaskEngine(context).apply {
        configUpdateTask.applyConfig("""
            {"configHash":"r1","configId":3,
             "settings":{"speedTest":{"server":"${speedServer.url()}","numPings":3,"pingWaitTime":10}},
             "tasks":[{"id":21,"name":"report","jobs":["DAILY","LATENCY","SEND_RESULTS"],"manualExecution":true,
                       "dataEndpoint":"$endpoint"}]}
        """.trimIndent())
    }

    @Test
    fun sendResultsUploadsTheStoredResults() {
        val engine = engine(server.url())

        assertTrue(engine.runManualTask("report", listener))

        assertEquals(listOf("start DAILY", "result DAILY", "start LATENCY", "result LATENCY", "start SEND_RESULTS",
            "result SEND_RESULTS"),
            events.filter { it != "finished" })
        assertEquals("finished", events.last())
        val report = server.reports.single()
        assertEquals(context.packageName, report.getJSONObject("installation").getString("packageName"))
        val reports = report.getJSONArray("reports")
        val entries = (0 until reports.length()).map { reports.getJSONObject(it) }
        val daily = entries.single { it.getString("NAME") == "DAILY" && it.getString("taskName") == "report" }
        assertEquals(3, daily.getInt("configId"))
        // The latency entry lists the server's round trips.
        val data = entries.single { it.getString("NAME") == "LATENCY" }.getJSONArray("data")
        val ping = data.getJSONObject(0)
        assertEquals(listOf(1, 3), listOf(data.length(), ping.getInt("count")))
        assertEquals("${speedServer.url()}/ping", ping.getString("url"))
        assertTrue(ping.getDouble("min") <= ping.getDouble("median") && ping.getDouble("median") <= ping.getDouble("max"))
        // Sent results are deleted.
        assertTrue(engine.jobResultsRepository.findTaskIdsByName("report").isEmpty())
    }

    @Test
    fun resultsStayWhenTheEndpointIsUnreachable() {
        val unreachable = server.url()
        server.stop()
        val engine = engine(unreachable)

        assertFalse(engine.runManualTask("report", listener))

        assertTrue(events.contains("failure SEND_RESULTS"))
        assertEquals(listOf(21L), engine.jobResultsRepository.findTaskIdsByName("report"))
    }
}
