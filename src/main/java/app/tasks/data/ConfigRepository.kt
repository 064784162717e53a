package app.tasks.data

import android.content.SharedPreferences
import app.diagnostics.config.Config
import app.diagnostics.config.ConfigResult
import app.diagnostics.config.TaskSchedulerConfig
import app.log.LogCallback
import app.tasks.ConfigTask
import response.ConfigResponse
import java.net.HttpURLConnection
import java.net.URL

/**
 * Holds the current task configuration and fetches a new one from the configuration endpoint,
 * which is read from the "config_endpoint" setting. The received JSON is kept, so it can be
 * applied again at the next start.
 */
class ConfigRepository(
    private val preferences: SharedPreferences,
    private val crashReporter: LogCallback
) {
    @Volatile
    private var config: Config? = null

    var listener: ConfigTask.Listener? = null

    fun hasConfig(): Boolean = config != null

    fun currentConfig(): Config = config ?: Config()

    fun config(): Config = currentConfig()

    fun taskSchedulerConfig(): TaskSchedulerConfig = currentConfig().taskSchedulerConfig

    fun canRunTasks(): Boolean = hasConfig() && currentConfig().canRunTasks

    fun hasTask(name: String): Boolean = taskSchedulerConfig().taskItemConfigs.any { it.name == name }

    fun saveConfigResult(result: ConfigResult.Success) {
        config = result.config
    }

    fun setLastRunTime(sourceKey: String, time: Long) {
        preferences.edit().putLong("last_run_$sourceKey", time).apply()
    }

    fun storedConfigJson(): String? = preferences.getString(KEY_CONFIG_JSON, null)

    /**
     * Fetches the configuration; a 200 answer is kept and handed to the listener, anything else
     * reported as a failure.
     */
    fun requestConfig() {
        val endpoint = preferences.getString(KEY_CONFIG_ENDPOINT, null)
        if (endpoint.isNullOrEmpty()) {
            crashReporter.onWarning("No configuration endpoint set")
            listener?.onConfigFailed()
            return
        }
        try {
            val connection = URL(endpoint).openConnection() as HttpURLConnection
            val code: Int
            val body: String
            try {
                connection.connectTimeout = 30000
                connection.readTimeout = 30000
                code = connection.responseCode
                body = if (code == 200) connection.inputStream.bufferedReader().use { it.readText() } else ""
            } finally {
                connection.disconnect()
            }
            if (code == 200) {
                preferences.edit().putString(KEY_CONFIG_JSON, body).apply()
                listener?.onConfigReceived(ConfigResponse(code, body))
            } else {
                listener?.onConfigFailed()
            }
        } catch (e: Exception) {
            crashReporter.onException("Config request failed", e)
            listener?.onConfigFailed()
        }
    }

    companion object {
        const val KEY_CONFIG_ENDPOINT = "config_endpoint"
        const val KEY_CONFIG_JSON = "config_json"
    }
}
