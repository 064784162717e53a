package jobs

import app.diagnostics.config.TaskItemConfig
import app.task.TestJob
import app.tasks.DataUsageLimits
import app.tasks.Schedule
import app.tasks.Task
import speedtest.LatencyTest
import speedtest.SpeedTestSettings

/**
 * Builds tasks from their configuration and the jobs they name. A job name with no provider is
 * left out of the task.
 */
class JobFactory(private val jobProviders: Map<String, () -> TestJob>) {

    fun createJob(name: String): TestJob? = jobProviders[name]?.invoke()

    /**
     * A latency test against the speed-test server's ping endpoint.
     */
    fun createLatencyTest(speedTestConfig: SpeedTestSettings, backgroundConfig: String): LatencyTest =
        LatencyTest(listOf(speedTestConfig.server + "/ping"), speedTestConfig.numPings, speedTestConfig.pingTimeout,
            speedTestConfig.pingWaitTime)

    fun createTask(config: TaskItemConfig): Task = Task(
        id = config.id,
        name = config.name,
        dataEndpoint = config.dataEndpoint,
        schedule = Schedule(
            initialDelay = config.initialDelay,
            repeatPeriod = config.repeatPeriod,
            spacingDelay = config.spacingDelay,
            repeatCount = config.repeatCount,
            scheduleType = config.scheduleType,
            isManualExecution = config.manualExecution,
            requiresConsent = config.consentRequired
        ),
        jobs = config.jobs.mapNotNull { createJob(it) },
        executeTriggers = config.executeTriggers,
        interruptionTriggers = config.interruptionTriggers,
        isDataHeavy = config.networkIntensive,
        useCrossTaskDelay = config.useCrossTaskDelay,
        dataUsageLimits = DataUsageLimits(config.dataUsageLimitsKilobytes, config.dataUsageLimitsDays)
    )
}
