package app.tasks

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.TrafficStats
import app.task.JobResult
import app.task.ProgressListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTrafficStats
import results.LatencySpeedResult
import speed.SpeedTestServer

@RunWith(RobolectricTestRunner::class)
class TasksJobsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val failures = mutableListOf<String>()
    private val listener = object : ProgressListener {
        override fun onStart(taskId: String) {}
        override fun onUpdate(taskId: String, result: JobResult?) {}
        override fun onResult(taskId: String, result: JobResult?) {}
        override fun onFailure(taskId: String, error: String) { failures += error }
        override fun onFinished(taskId: String) {}
    }

    private fun engine(settings: String, vararg tasks: Pair<String, String>) = TaskEngine(context).apply {
        configUpdateTask.applyConfig("""{"configHash":"j1","settings":$settings,"tasks":[${
            tasks.mapIndexed { i, (name, job) -> """{"id":${i + 31},"name":"$name","jobs":["$job"],"manualExecution":true}""" }
                .joinToString()}]}""")
    }

    @Test
    fun latencyMeasuresTheSpeedTestServer() {
        val server = SpeedTestServer(60_000)
        try {
            val engine = engine("""{"speedTest":{"server":"${server.url()}","numPings":3,"pingWaitTime":10}}""",
                "ping" to "LATENCY")

            assertTrue(engine.runManualTask("ping", listener))

            val result = engine.jobResultsRepository.getResultsByTaskIds(listOf(31L)).single() as LatencySpeedResult
            assertEquals(3L, server.pings.get())
            assertTrue(result.value!! >= 0)
            assertEquals(3, engine.sharedJobDataRepository.latencyResults(31L).single().count)
        } finally {
            server.stop()
        }
    }

    @Test
    fun lowDataTransferFailsWhileTrafficIsHigh() {
        val engine = engine("""{"dataUsage":{"maxDownload":100,"measurementDurationMs":400}}""", "gate" to "LOW_DATA_TRANSFER")
        ShadowTrafficStats.setTotalRxBytes(1_000_000)

        assertTrue(engine.runManualTask("gate", listener))

        // 1 MB more within 0.4 s is far above 100 kB/s.
        val traffic = Thread {
            Thread.sleep(100)
            ShadowTrafficStats.setTotalRxBytes((TrafficStats.getTotalRxBytes() + 1_000_000).toInt())
        }.apply { start() }
        assertFalse(engine.runManualTask("gate", listener))
        traffic.join()
        assertTrue(failures.single().endsWith("data transfer too high"))
    }

    @Test
    fun mandatoryLocationNeedsARecentFix() {
        val engine = engine("""{"location":{"timeoutMs":300,"maxLatencyMs":60000}}""", "where" to "MANDATORY_LOCATION")
        val locationManager = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        assertFalse(engine.runManualTask("where", listener))

        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.5
            longitude = 13.4
            time = System.currentTimeMillis()
        })
        assertTrue(engine.runManualTask("where", listener))
    }
}
