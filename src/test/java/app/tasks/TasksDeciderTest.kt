package app.tasks

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import app.diagnostics.config.Config
import app.diagnostics.config.ConfigResult
import app.diagnostics.config.CrossTaskDelayConfig
import app.diagnostics.config.TaskConfig
import app.diagnostics.config.TaskSchedulerConfig
import app.trigger.core.TriggerState
import app.trigger.core.TriggerType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import windowing.RateLimitWindow

@RunWith(RobolectricTestRunner::class)
class TasksDeciderTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val engine = TaskEngine(context)
    private val decider = engine.taskDecider

    @Suppress("DEPRECATION")
    private fun network(type: Int) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
            true, NetworkInfo.State.CONNECTED))
        engine.networkStateRepository.refresh()
    }

    private fun config(delays: List<CrossTaskDelayConfig> = emptyList()) = engine.configRepository.saveConfigResult(
        ConfigResult.Success(Config(taskSchedulerConfig = TaskSchedulerConfig(TaskConfig(delays), emptyList(), false))))

    private fun task(schedule: Schedule, vararg triggers: TriggerState, dataHeavy: Boolean = false) =
        Task(1, "decided", "", schedule, emptyList(), triggers.toList(), isDataHeavy = dataHeavy, useCrossTaskDelay = true)

    private val eventBased = Schedule(scheduleType = RateLimitWindow.EVENT_BASED)
    private val hourly = Schedule(initialDelay = 3_600_000, repeatPeriod = 3_600_000,
        scheduleType = RateLimitWindow.ROLLING_WINDOW)
    private val now = Schedule(scheduleType = RateLimitWindow.ROLLING_WINDOW)

    private fun decide(task: Task, reason: TriggerType = TriggerType.WIFI_CONNECTED_STATE_TRIGGER) =
        decider.decideAction(task, false, reason)

    @Test
    fun gatesComeFirst() {
        assertEquals(TaskAction.DO_NOTHING, decide(task(now)))
        config()
        assertEquals(TaskAction.DO_NOT_HAVE_CONSENT, decide(task(now.copy(requiresConsent = true))))
        assertEquals(TaskAction.DO_NOTHING, decide(task(now.copy(repeatCount = 2, executionCount = 2))))
        engine.networkTrafficRepository.trafficFlag.set(true)
        assertEquals(TaskAction.DO_NOTHING, decide(task(now, dataHeavy = true)))
        assertEquals(TaskAction.EXECUTE_IMMEDIATELY, decide(task(now)))
    }

    @Test
    fun eventBasedTasksAnswerDataSourceTriggers() {
        config()
        network(ConnectivityManager.TYPE_WIFI)
        val onWifi = task(eventBased, TriggerState.WIFI_CONNECTED)
        assertEquals(TaskAction.DO_NOTHING, decide(onWifi, TriggerType.SCREEN_STATE_TRIGGER))
        assertEquals(TaskAction.EXECUTE_IMMEDIATELY_IGNORE_DELAY, decide(onWifi))
        network(ConnectivityManager.TYPE_MOBILE)
        assertEquals(TaskAction.WAITING_FOR_TRIGGERS, decide(onWifi))
    }

    @Test
    fun laterTasksAreScheduledOnce() {
        config()
        assertEquals(TaskAction.SCHEDULE, decide(task(hourly)))
        assertEquals(TaskAction.DO_NOTHING, decide(task(hourly.copy(scheduledTime = 5)).copy(isScheduled = true)))
    }

    @Test
    fun crossTaskDelayHoldsDataHeavyTasks() {
        config(listOf(CrossTaskDelayConfig(listOf(TriggerState.WIFI_CONNECTED), 60_000)))
        engine.taskRepository.setLastIntensiveTaskRunTime(System.currentTimeMillis())
        assertEquals(TaskAction.WAITING_FOR_TRIGGERS, decide(task(now, dataHeavy = true)))
    }
}
