package mapper

import app.diagnostics.config.Config
import app.diagnostics.config.ConfigResult
import app.diagnostics.config.CrossTaskDelayConfig
import app.diagnostics.config.JobSettings
import app.diagnostics.config.TaskConfig
import app.diagnostics.config.TaskItemConfig
import app.diagnostics.config.TaskSchedulerConfig
import app.diagnostics.config.TestSettings
import app.diagnostics.config.VideoTestSettings
import app.trigger.core.TriggerState
import config.DataUsageConfig
import config.LocationConfig
import org.json.JSONArray
import org.json.JSONObject
import windowing.RateLimitWindow

/**
 * Reads the configuration server's JSON into a Config.
 */
class ConfigMapper {

    fun parseConfig(json: String): ConfigResult = try {
        val root = JSONObject(json)
        val settings = root.optJSONObject("settings") ?: JSONObject()
        val dataUsage = settings.optJSONObject("dataUsage") ?: JSONObject()
        val location = settings.optJSONObject("location") ?: JSONObject()
        val video = settings.optJSONObject("video") ?: JSONObject()
        val delays = root.optJSONArray("crossTaskDelays") ?: JSONArray()
        val tasks = root.optJSONArray("tasks") ?: JSONArray()
        ConfigResult.Success(Config(
            configName = root.optString("configName"),
            configId = root.optInt("configId", -1),
            configRevision = root.optInt("configRevision", -1),
            configHash = root.optString("configHash"),
            timestamp = root.optLong("timestamp"),
            canRunTasks = root.optBoolean("canRunTasks", true),
            sdkDataUsageLimitKilobytes = root.optLong("sdkDataUsageLimitKilobytes"),
            taskSchedulerConfig = TaskSchedulerConfig(
                TaskConfig((0 until delays.length()).map { i ->
                    val delay = delays.getJSONObject(i)
                    CrossTaskDelayConfig(states(delay.optJSONArray("triggers")), delay.optLong("delayMs"))
                }),
                (0 until tasks.length()).map { i -> taskItem(tasks.getJSONObject(i)) },
                false
            ),
            settings = JobSettings(
                DataUsageConfig(dataUsage.optLong("maxDownload"), dataUsage.optLong("maxUpload"),
                    dataUsage.optInt("measurementDurationMs")),
                LocationConfig(location.optInt("prioritizedTimeoutMs", 10000), location.optInt("timeoutMs", 5000),
                    location.optLong("maxLatencyMs", 600000), location.optInt("minChangeMeters")),
                settings.optJSONObject("speedTest")?.toString() ?: "",
                settings.optJSONObject("background")?.toString() ?: "",
                settings.optJSONObject("reflection")?.toString() ?: ""
            ),
            testConfig = TestSettings(VideoTestSettings(video.optString("url"), video.optLong("duration")))
        ))
    } catch (e: Exception) {
        ConfigResult.Failure(e)
    }

    private fun taskItem(task: JSONObject): TaskItemConfig {
        val jobs = task.getJSONArray("jobs")
        return TaskItemConfig(
            id = task.getLong("id"),
            name = task.getString("name"),
            jobs = (0 until jobs.length()).map { jobs.getString(it) },
            executeTriggers = states(task.optJSONArray("executeTriggers")),
            interruptionTriggers = states(task.optJSONArray("interruptionTriggers")),
            initialDelay = task.optLong("initialDelay"),
            repeatPeriod = task.optLong("repeatPeriod"),
            spacingDelay = task.optLong("spacingDelay"),
            repeatCount = task.optInt("repeatCount"),
            scheduleType = RateLimitWindow.valueOf(task.optString("scheduleType", RateLimitWindow.EVENT_BASED.name)),
            dataEndpoint = task.optString("dataEndpoint"),
            manualExecution = task.optBoolean("manualExecution"),
            consentRequired = task.optBoolean("consentRequired"),
            networkIntensive = task.optBoolean("networkIntensive"),
            useCrossTaskDelay = task.optBoolean("useCrossTaskDelay"),
            dataUsageLimitsKilobytes = task.optLong("dataUsageLimitsKilobytes"),
            dataUsageLimitsDays = task.optLong("dataUsageLimitsDays")
        )
    }

    private fun states(array: JSONArray?): List<TriggerState> =
        if (array == null) emptyList() else (0 until array.length()).map { TriggerState.valueOf(array.getString(it)) }
}
