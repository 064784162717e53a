package app.tasks

import app.task.TestJob
import windowing.RateLimitWindow

/**
 * A configured task: what it runs (jobs), when (schedule) and on which trigger states.
 */
data class Task(
    val id: Long,
    val name: String,
    val dataEndpoint: String,
    val schedule: Schedule,
    val jobs: List<TestJob>,
    val executeTriggers: List<Trigger> = emptyList(),
    val interruptionTriggers: List<Trigger> = emptyList(),
    val state: TaskState = TaskState.WAITING_FOR_TRIGGERS,
    val rescheduleForTriggers: Boolean = false,
    val isScheduled: Boolean = false,
    val isDataHeavy: Boolean = false,
    val useCrossTaskDelay: Boolean = false,
    val rescheduleOnFailFromThisTaskOnwards: String = "",
    val dataUsageLimits: DataUsageLimits = DataUsageLimits(),
    val excludedFromSdkDataUsageLimits: Boolean = false
) {
    val triggers: List<Trigger>
        get() = executeTriggers

    fun describe(): String = "Task(id=$id, name=$name, state=$state, jobs=${jobs.map { it.name }}, " +
            "triggers=$executeTriggers, schedule=$schedule)"

    fun validate() {
        require(name.isNotEmpty()) { "Task $id has no name" }
    }
}

/**
 * Timings are in milliseconds; -1 means not set. executionCount counts finished runs.
 */
data class Schedule(
    val initialDelay: Long = 0,
    val repeatPeriod: Long = 0,
    val spacingDelay: Long = 0,
    val repeatCount: Int = 0,
    val executionCount: Int = 0,
    val scheduleType: RateLimitWindow = RateLimitWindow.EVENT_BASED,
    val isManualExecution: Boolean = false,
    val requiresConsent: Boolean = false,
    val timeAdded: Long = 0,
    val startingExecuteTime: Long = -1,
    val lastSuccessfulExecuteTime: Long = -1,
    val scheduledTime: Long = -1
) {
    /**
     * When the next run is due: the initial delay after adding, then the repeat period after the
     * last successful run.
     */
    val executionTime: Long
        get() = if (executionCount == 0 || lastSuccessfulExecuteTime < 0) timeAdded + initialDelay
        else lastSuccessfulExecuteTime + repeatPeriod
}
