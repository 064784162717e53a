package mapper

import app.diagnostics.config.Config
import app.diagnostics.config.ConfigResult
import app.diagnostics.config.CrossTaskDelayConfig
import app.diagnostics.config.JobSettings
import app.diagnostics.config.TaskConfig
import app.diagnostics.config.TaskItemConfig
import app.diagnostics.config.TaskSchedulerConfig
import app.diagnostics.config.AdaptiveConfig
import app.diagnostics.config.InnerTubeConfig
import app.diagnostics.config.TestSettings
import app.diagnostics.config.VideoConfig
import app.diagnostics.config.VideoConfigItem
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
            testConfig = TestSettings(videoConfig(video))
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

    /**
     * settings.video: the playback test's buffers (ms), test length and timeouts (ms) and its
     * tests (probability in percent, quality, resource URL, routine = hosting provider).
     */
    private fun videoConfig(video: JSONObject): VideoConfig {
        val tests = video.optJSONArray("tests") ?: JSONArray()
        return VideoConfig(
            bufferForPlaybackAfterRebufferMs = video.optInt("bufferForPlaybackAfterRebufferMs", 5000),
            bufferForPlaybackMs = video.optInt("bufferForPlaybackMs", 2500),
            maxBufferMs = video.optInt("maxBufferMs", 50000),
            minBufferMs = video.optInt("minBufferMs", 50000),
            testLength = video.optLong("testLength"),
            globalTimeoutMs = video.optLong("globalTimeoutMs"),
            initialisationTimeoutMs = video.optLong("initialisationTimeoutMs"),
            bufferingTimeoutMs = video.optLong("bufferingTimeoutMs"),
            seekingTimeoutMs = video.optLong("seekingTimeoutMs"),
            tests = (0 until tests.length()).map { i ->
                val test = tests.getJSONObject(i)
                VideoConfigItem(test.optInt("probability"), test.optString("quality"), test.optString("resource"),
                    test.optString("routine", "RALTATIA"))
            },
            videoInfoRequestTimeoutMs = video.optLong("videoInfoRequestTimeoutMs"),
            youtubeUrlFormat = video.optString("youtubeUrlFormat"),
            useExoplayerAnalyticsListener = video.optBoolean("useExoplayerAnalyticsListener"),
            youtubeParserVersion = video.optInt("youtubeParserVersion"),
            innerTubeConfig = InnerTubeConfig(),
            youtubeConsentUrl = video.optString("youtubeConsentUrl"),
            youtubePlayerResponseRegex = video.optString("youtubePlayerResponseRegex"),
            youtubeConsentFormParamsRegex = video.optString("youtubeConsentFormParamsRegex"),
            adaptiveConfig = AdaptiveConfig(),
            remoteUrlEndpoint = video.optString("remoteUrlEndpoint")
        )
    }

    private fun states(array: JSONArray?): List<TriggerState> =
        if (array == null) emptyList() else (0 until array.length()).map { TriggerState.valueOf(array.getString(it)) }
}
