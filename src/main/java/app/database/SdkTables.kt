package app.database

import android.content.ContentValues
import android.database.Cursor
import windowing.RateLimitWindow

/**
 * Scheduled and running tasks share one layout; the id is the configured task id.
 */
class TaskTable(name: String) : DatabaseTable<TaskTableRow>(name) {
    override val columns = listOf("name TEXT", "data_endpoint TEXT", "execute_triggers TEXT",
        "interruption_triggers TEXT", "initial_delay INTEGER", "repeat_period INTEGER", "spacing_delay INTEGER",
        "repeat_count INTEGER", "jobs TEXT", "schedule_type TEXT", "time_added INTEGER",
        "starting_execute_time INTEGER", "last_successful_execute_time INTEGER", "schedule_time INTEGER",
        "current_execute_count INTEGER", "state TEXT", "reschedule_for_triggers INTEGER", "manual_execution INTEGER",
        "consent_required INTEGER", "is_scheduled_in_pipeline INTEGER", "is_network_intensive INTEGER",
        "reschedule_on_fail_from_this_task_onwards TEXT", "use_cross_task_delay INTEGER",
        "data_usage_limits_kilobytes INTEGER", "data_usage_limits_days INTEGER",
        "excluded_from_sdk_data_usage_limits INTEGER", "data_usage_limits_app_status_mode INTEGER")

    override fun readRow(cursor: Cursor) = with(cursor) {
        TaskTableRow(long("id"), string("name"), string("data_endpoint"), string("execute_triggers"),
            string("interruption_triggers"), long("initial_delay"), long("repeat_period"), long("spacing_delay"),
            int("repeat_count"), string("jobs"), RateLimitWindow.valueOf(string("schedule_type")), long("time_added"),
            long("starting_execute_time"), long("last_successful_execute_time"), long("schedule_time"),
            int("current_execute_count"), string("state"), bool("reschedule_for_triggers"), bool("manual_execution"),
            bool("consent_required"), bool("is_scheduled_in_pipeline"), bool("is_network_intensive"),
            string("reschedule_on_fail_from_this_task_onwards"), bool("use_cross_task_delay"),
            long("data_usage_limits_kilobytes"), long("data_usage_limits_days"),
            bool("excluded_from_sdk_data_usage_limits"), int("data_usage_limits_app_status_mode"))
    }

    override fun toContentValues(row: TaskTableRow) = ContentValues().apply {
        put("id", row.id)
        put("name", row.name)
        put("data_endpoint", row.dataEndpoint)
        put("execute_triggers", row.executeTriggers)
        put("interruption_triggers", row.interruptionTriggers)
        put("initial_delay", row.initialDelay)
        put("repeat_period", row.repeatPeriod)
        put("spacing_delay", row.spacingDelay)
        put("repeat_count", row.repeatCount)
        put("jobs", row.jobs)
        put("schedule_type", row.scheduleType.name)
        put("time_added", row.timeAdded)
        put("starting_execute_time", row.startingExecuteTime)
        put("last_successful_execute_time", row.lastSuccessfulExecuteTime)
        put("schedule_time", row.scheduleTime)
        put("current_execute_count", row.currentExecuteCount)
        put("state", row.state)
        put("reschedule_for_triggers", row.rescheduleForTriggers)
        put("manual_execution", row.manualExecution)
        put("consent_required", row.consentRequired)
        put("is_scheduled_in_pipeline", row.isScheduledInPipeline)
        put("is_network_intensive", row.isNetworkIntensive)
        put("reschedule_on_fail_from_this_task_onwards", row.rescheduleOnFailFromThisTaskOnwards)
        put("use_cross_task_delay", row.useCrossTaskDelay)
        put("data_usage_limits_kilobytes", row.dataUsageLimitsKilobytes)
        put("data_usage_limits_days", row.dataUsageLimitsDays)
        put("excluded_from_sdk_data_usage_limits", row.excludedFromSdkDataUsageLimits)
        put("data_usage_limits_app_status_mode", row.dataUsageLimitsAppStatusMode)
    }
}

class JobResultTable : DatabaseTable<JobResultTableRow>("job_results") {
    override val columns = listOf("task_id INTEGER", "task_name TEXT", "type TEXT", "time_in_millis INTEGER", "data TEXT")

    override fun readRow(cursor: Cursor) = with(cursor) {
        JobResultTableRow(long("id"), long("task_id"), string("task_name"), string("type"), long("time_in_millis"),
            string("data"))
    }

    /**
     * A row id of 0 is left out, so the database assigns one.
     */
    override fun toContentValues(row: JobResultTableRow) = ContentValues().apply {
        if (row.id > 0) put("id", row.id)
        put("task_id", row.taskId)
        put("task_name", row.taskName)
        put("type", row.type)
        put("time_in_millis", row.timeInMillis)
        put("data", row.data)
    }
}

class KeyValueTable : DatabaseTable<KeyValueTableRow>("key_value") {
    override val columns = listOf("key TEXT UNIQUE", "value TEXT")

    override fun readRow(cursor: Cursor) = with(cursor) { KeyValueTableRow(string("key"), string("value")) }

    override fun toContentValues(row: KeyValueTableRow) = ContentValues().apply {
        put("key", row.key)
        put("value", row.value)
    }
}

/**
 * The engine's tables, as the provider creates them.
 */
object SdkTables {
    val currentlyRunningTasks = TaskTable("currently_running_tasks")
    val scheduledTasks = TaskTable("scheduled_tasks")
    val jobResults = JobResultTable()
    val keyValue = KeyValueTable()
    val all: List<DatabaseTable<*>> = listOf(currentlyRunningTasks, scheduledTasks, jobResults, keyValue)
}
