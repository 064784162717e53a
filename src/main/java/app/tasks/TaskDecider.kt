package app.tasks

import checker.TriggerChecker
import delay.CrossTaskDelayExecutionChecker
import network.NetworkTrafficRepository
import repository.DependenciesChecker
import repository.CompletedTasksRepository
import app.tasks.data.ConfigRepository
import app.tasks.data.JobResultsRepository
import app.tasks.data.PrivacyRepository
import app.tasks.data.TaskRepository
import schedule.ScheduleMechanismProvider
import windowing.RateLimitWindow as ScheduleType
import time.DateTimeRepository
import app.trigger.core.TriggerType

class TaskDecider(
    private val sdkProcessChecker: DateTimeRepository,
    private val triggerChecker: TriggerChecker,
    private val taskRepository: TaskRepository,
    private val completedTasksRepository: CompletedTasksRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val jobResultRepository: JobResultsRepository,
    private val privacyRepository: PrivacyRepository,
    private val configRepository: ConfigRepository,
    private val scheduleMechanisms: ScheduleMechanismProvider,
    private val networkTrafficRepository: NetworkTrafficRepository,
    private val dependenciesChecker: DependenciesChecker,
    private val crossTaskDelayExecutionChecker: CrossTaskDelayExecutionChecker,
    private val dataUsageLimitsChecker: DataUsageLimitsChecker
) {

    private val lock = Any()

    /**
     * Checks if a task is ready to be executed.
     *
     * Eligible when its current delay is zero or it is waiting for triggers, and all its
     * triggers are satisfied.
     */
    fun isEligible(task: Task): Boolean {
        // The first run uses the initial delay; every later run uses the repeat period.
        val nextRun = task.schedule.run {
            when (executionCount) {
                0 -> initialDelay
                else -> repeatPeriod
            }
        }
        // A task waiting for triggers counts as due regardless of its delay, but its triggers must
        // still be satisfied.
        return (nextRun == 0L || task.state == TaskState.WAITING_FOR_TRIGGERS) &&
                triggerChecker.areTriggersSatisfied(task)
    }

    /**
     * Checks whether both the initial delay and the repeat period are under 30 seconds.
     */
    fun isNearlyDue(task: Task): Boolean {
        // Both values must be under 30 seconds; for example, an initial delay of 10000 ms with a
        // repeat period of 60000 ms is not nearly due.
        return task.schedule.initialDelay < 30000L &&
                task.schedule.repeatPeriod < 30000L
    }

    /**
     * Decides what to do with a task given the reason it is being checked for eligibility.
     *
     * @return the TaskAction for this particular check
     */
    fun decideAction(
        task: Task,
        isSoftLaunchMode: Boolean,
        reason: TriggerType
    ): TaskAction {
        // Decisions are serialized so two checks of the same task cannot both pass the running and
        // pending-results gates.
        return synchronized(lock) {
            val isDebounced =
                scheduleMechanisms.mechanismFor(task.schedule).isDebounced(task.schedule)
            // The gates are checked in order and the first match wins, so the consent result only
            // appears once the earlier gates have passed.
            val action = if (!configRepository.canRunTasks()) {
                TaskAction.DO_NOTHING
            } else if (!task.jobs.all { dependenciesChecker.areDependenciesMet(it.jobType()) }) {
                TaskAction.DO_NOTHING
            } else if (completedTasksRepository.isTaskCompleted(task.name)) {
                TaskAction.DO_NOTHING
            } else if (taskRepository.isTaskRunning(task)) {
                // Don't allow multiple instances of single tasks running at the same time
                TaskAction.DO_NOTHING
            } else if (task.schedule.requiresConsent && !privacyRepository.hasConsent()) {
                TaskAction.DO_NOT_HAVE_CONSENT
            } else if (jobResultRepository.hasPendingResults(task.name, task.id)) {
                TaskAction.DO_NOTHING
            } else if (scheduleMechanisms.mechanismFor(task.schedule).hasReachedExecutionLimit(task.schedule)) {
                TaskAction.DO_NOTHING
            } else if (!task.schedule.isManualExecution &&
                (dataUsageLimitsChecker.exceedsTaskLimit(task) || dataUsageLimitsChecker.exceedsSdkLimit(task))
            ) {
                TaskAction.DO_NOTHING
            } else if (run {
                    val isTrafficActive = networkTrafficRepository.trafficFlag.get()
                    // Data-heavy tasks are held back while the traffic flag is set.
                    task.isDataHeavy && isTrafficActive
                }
            ) {
                TaskAction.DO_NOTHING
            } else if (
            // Don't allow non-data-source triggers to trigger immediate execution if the task is
            // debounced in some way.
                isEventTriggerIgnored(task, isDebounced, reason)
            ) {
                TaskAction.DO_NOTHING
            } else if (
                isSoftLaunchMode
            ) {
                decideFallback(task, isDebounced, reason)
            } else if (!isDebounced && !isNearlyDue(task)) {
                // A task that already has a scheduled time and is marked scheduled is left alone,
                // so it is not scheduled twice.
                if (task.schedule.scheduledTime > -1L && task.isScheduled) {
                    TaskAction.DO_NOTHING
                } else {
                    TaskAction.SCHEDULE
                }
            } else if (!triggerChecker.areTriggersSatisfied(task)) {
                TaskAction.WAITING_FOR_TRIGGERS
            } else if (
                triggerChecker.areTriggersSatisfied(task) && isDebounced
            ) {
                TaskAction.EXECUTE_IMMEDIATELY_IGNORE_DELAY
            } else if (
                isEligible(task)
            ) {
                // Execute immediately without checks.
                TaskAction.EXECUTE_IMMEDIATELY
            } else {
                // Execute later without checks
                TaskAction.EXECUTE_LATER
            }
            // The chosen action can still be changed by the cross-task delay checker before it is
            // returned.
            crossTaskDelayExecutionChecker.checkAction(task, action)
        }
    }

    /**
     * Checks whether an event-based task should ignore this trigger; only data-source triggers
     * within the debounce period get through.
     */
    fun isEventTriggerIgnored(
        task: Task,
        isWithinPeriodForTriggerType: Boolean,
        triggerType: TriggerType
    ): Boolean {
        // Only event-based tasks are ever ignored; other schedule types always pass this check.
        return task.schedule.scheduleType == ScheduleType.EVENT_BASED &&
                !(isWithinPeriodForTriggerType && triggerType.isDataSourceTrigger)
    }

    /**
     * Decides what action to take assuming we are beyond the gate check step.
     */
    fun decideFallback(
        task: Task,
        isWithinPeriodForTriggerType: Boolean,
        triggerType: TriggerType
    ): TaskAction {
        // Repeats the tail of decideAction without the scheduling branch, so in soft launch mode a
        // task goes straight to the trigger and eligibility checks.
        return if (isEventTriggerIgnored(task, isWithinPeriodForTriggerType, triggerType)) {
            TaskAction.DO_NOTHING
        } else if (
            !triggerChecker.areTriggersSatisfied(task)
        ) {
            TaskAction.WAITING_FOR_TRIGGERS
        } else if (
            triggerChecker.areTriggersSatisfied(task) && isWithinPeriodForTriggerType
        ) {
            TaskAction.EXECUTE_IMMEDIATELY_IGNORE_DELAY
        } else if (isEligible(task)) {
            // Execute immediately without checks.
            TaskAction.EXECUTE_IMMEDIATELY
        } else {
            // Execute later without checks.
            TaskAction.EXECUTE_LATER
        }
    }

    fun getRemainingDelay(task: Task): Long {
        // Negative when the execution time has already passed; for example, an execution time of
        // 1000 with a current time of 1500 gives -500.
        return (task.schedule.executionTime) - dateTimeRepository.currentTimeMillis()
    }
}
