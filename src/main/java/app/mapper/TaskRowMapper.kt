package app.mapper

import app.database.JobResultTableRow
import app.database.TaskTableRow
import app.task.JobResult
import app.tasks.DataUsageLimits
import app.tasks.Schedule
import app.tasks.Task
import app.tasks.TaskState
import app.trigger.core.TriggerState
import com.raltatia.sdk.domain.AppStatusMode
import jobs.JobFactory
import org.json.JSONObject
import results.ResultFields

/**
 * Stores a task as a table row; the jobs are rebuilt from their names when read back.
 */
class TaskRowMapper(private val jobFactory: JobFactory) : Mapper2<TaskTableRow, Task> {

    override fun toRow(model: Task): TaskTableRow = with(model) {
        TaskTableRow(id, name, dataEndpoint, executeTriggers.joinToString(",") { it.name },
            interruptionTriggers.joinToString(",") { it.name }, schedule.initialDelay, schedule.repeatPeriod,
            schedule.spacingDelay, schedule.repeatCount, jobs.joinToString(",") { it.name }, schedule.scheduleType,
            schedule.timeAdded, schedule.startingExecuteTime, schedule.lastSuccessfulExecuteTime,
            schedule.scheduledTime, schedule.executionCount, state.name, rescheduleForTriggers,
            schedule.isManualExecution, schedule.requiresConsent, isScheduled, isDataHeavy,
            rescheduleOnFailFromThisTaskOnwards, useCrossTaskDelay, dataUsageLimits.kilobytes, dataUsageLimits.days,
            excludedFromSdkDataUsageLimits, dataUsageLimits.appStatusMode.ordinal)
    }

    override fun fromRow(row: TaskTableRow): Task = with(row) {
        Task(id, name, dataEndpoint,
            Schedule(initialDelay, repeatPeriod, spacingDelay, repeatCount, currentExecuteCount, scheduleType,
                manualExecution, consentRequired, timeAdded, startingExecuteTime, lastSuccessfulExecuteTime, scheduleTime),
            names(jobs).mapNotNull { jobFactory.createJob(it) },
            names(executeTriggers).map { TriggerState.valueOf(it) },
            names(interruptionTriggers).map { TriggerState.valueOf(it) },
            TaskState.valueOf(state), rescheduleForTriggers, isScheduledInPipeline, isNetworkIntensive,
            useCrossTaskDelay, rescheduleOnFailFromThisTaskOnwards,
            DataUsageLimits(dataUsageLimitsKilobytes, dataUsageLimitsDays,
                AppStatusMode.values()[dataUsageLimitsAppStatusMode]),
            excludedFromSdkDataUsageLimits)
    }

    private fun names(list: String) = list.split(",").filter { it.isNotEmpty() }
}

/**
 * Stores a job result with the task that produced it; the result is rebuilt from its fields when
 * read back.
 */
class JobResultRowMapper : Mapper2<JobResultTableRow, JobResult> {

    override fun toRow(model: JobResult): JobResultTableRow = JobResultTableRow(0, model.ownerTaskId,
        model.ownerTaskName, model.name(), model.timestamp(), model.payload() ?: "{}")

    override fun fromRow(row: JobResultTableRow): JobResult =
        ResultFields.fromJson(row.type, row.timeInMillis, JSONObject(row.data)).apply {
            ownerTaskId = row.taskId
            ownerTaskName = row.taskName
            storedId = row.id
        }
}
