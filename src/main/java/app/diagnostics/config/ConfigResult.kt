package app.diagnostics.config

import app.trigger.core.TriggerState
import config.DataUsageConfig
import config.LocationConfig

sealed class ConfigResult {
    data class Success(val config: Config) : ConfigResult()

    data class Failure(val exception: Exception) : ConfigResult()
}

/**
 * The task configuration as received from the configuration server.
 */
data class Config(
    val configName: String = "",
    val configId: Int = -1,
    val configRevision: Int = -1,
    val configHash: String = "",
    val timestamp: Long = 0,
    val canRunTasks: Boolean = true,
    val sdkDataUsageLimitKilobytes: Long = 0,
    val taskSchedulerConfig: TaskSchedulerConfig = TaskSchedulerConfig(TaskConfig(), emptyList(), true),
    val settings: JobSettings = JobSettings(),
    val testConfig: TestSettings = TestSettings()
)

/**
 * One task of the configuration; jobs are VideoTestType names.
 */
data class TaskItemConfig(
    val id: Long,
    val name: String,
    val jobs: List<String>,
    val executeTriggers: List<TriggerState> = emptyList(),
    val interruptionTriggers: List<TriggerState> = emptyList(),
    val initialDelay: Long = 0,
    val repeatPeriod: Long = 0,
    val spacingDelay: Long = 0,
    val repeatCount: Int = 0,
    val scheduleType: windowing.RateLimitWindow = windowing.RateLimitWindow.EVENT_BASED,
    val dataEndpoint: String = "",
    val manualExecution: Boolean = false,
    val consentRequired: Boolean = false,
    val networkIntensive: Boolean = false,
    val useCrossTaskDelay: Boolean = false,
    val dataUsageLimitsKilobytes: Long = 0,
    val dataUsageLimitsDays: Long = 0
)

/**
 * Settings the jobs read; speedTest and background are handed to the latency test as they are,
 * reflection (the dump's configuration) to the REFLECTION job.
 */
data class JobSettings(
    val dataUsage: DataUsageConfig = DataUsageConfig(),
    val location: LocationConfig = LocationConfig(),
    val speedTest: String = "",
    val background: String = "",
    val reflection: String = ""
)

/**
 * The NEW_VIDEO job's settings; with none configured there is no video to play.
 */
data class TestSettings(val videoConfig: VideoConfig = VideoConfig(0, 0, 0, 0, 0, 0, 0, 0, 0, emptyList(), 0, "", false, 0,
    InnerTubeConfig(), "", "", "", AdaptiveConfig(), ""))
