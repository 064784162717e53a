package app.tasks

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.tasks.data.ConfigRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import tasks.ConfigServer

@RunWith(RobolectricTestRunner::class)
class TasksEngineTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: ConfigServer

    @Before
    fun setUp() {
        server = ConfigServer("""
            {"configName":"local","configId":7,"configRevision":2,
             "tasks":[{"id":11,"name":"on_wifi","jobs":["DAILY"],"executeTriggers":["WIFI_CONNECTED"],
                       "scheduleType":"EVENT_BASED"}]}
        """.trimIndent(), 60_000)
        setNetwork(ConnectivityManager.TYPE_MOBILE)
    }

    @After
    fun tearDown() = server.stop()

    @Suppress("DEPRECATION")
    private fun setNetwork(type: Int) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
            true, NetworkInfo.State.CONNECTED))
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun wifiConnectingRunsTheConfiguredTaskAndStoresItsResult() {
        val engine = TaskEngine.start(context)
        engine.preferences.edit().putString(ConfigRepository.KEY_CONFIG_ENDPOINT, server.url()).commit()
        engine.refresh()

        // The default daily task is added to the received ones.
        waitFor("the tasks to be stored") { engine.taskRepository.getAllTasks().map { it.name }.containsAll(listOf("on_wifi", "daily")) }
        assertEquals(1, server.requests.get())
        assertEquals("local", engine.configRepository.config().configName)
        assertTrue(engine.jobResultsRepository.findTaskIdsByName("on_wifi").isEmpty())

        setNetwork(ConnectivityManager.TYPE_WIFI)

        waitFor("the task's result") { engine.jobResultsRepository.findTaskIdsByName("on_wifi").isNotEmpty() }
        val result = engine.jobResultsRepository.getResultsByTaskIds(listOf(11L)).single() as results.DailyResult
        assertEquals("DAILY", result.name())
        assertEquals(7, result.configId)
        waitFor("the run to be counted") { engine.taskRepository.getTaskByName("on_wifi")!!.schedule.executionCount == 1 }
    }
}
