package app.tasks

import org.json.JSONException
import app.tasks.data.ConfigRepository
import response.ConfigResponse
import time.DateTimeRepository

/**
 * Base for tasks that apply a config and keep track of when they last ran.
 */
abstract class ConfigTask(
        val configRepository: ConfigRepository,
        val dateTimeRepository: DateTimeRepository
) {

    /**
     * Key under which this task's last run time is stored.
     */
    abstract val sourceKey: String

    /**
     * Null when no caller needs config callbacks.
     */
    abstract val listener: Listener?

    abstract fun refresh()

    @Throws(JSONException::class)
    abstract fun applyConfig(configJson: String)

    /**
     * Stores the current time as the last run for this task's source key.
     */
    abstract fun recordLastRun()

    interface Listener {
        fun onConfigReceived(response: ConfigResponse)

        fun onConfigFailed()
    }
}
