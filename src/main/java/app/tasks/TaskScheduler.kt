package app.tasks

import app.tasks.data.TaskRepository
import app.trigger.core.TriggerBase
import app.trigger.core.TriggerType
import checker.TriggerChecker
import time.DateTimeRepository
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Keeps the stored tasks and acts on the decider's answer for each: stores it, waits for its time
 * or triggers, or hands it to the runner. A trigger change re-decides every task that waits for
 * one of the trigger's states.
 */
class TaskScheduler(
    val taskRepository: TaskRepository,
    private val taskDecider: TaskDecider,
    private val taskRunner: TaskRunner,
    private val triggerChecker: TriggerChecker,
    private val dateTimeRepository: DateTimeRepository,
    private val executor: ScheduledExecutorService
) : TriggerBase.Listener {

    val lock = Any()

    /**
     * Old tasks whose id is not in the new list are removed.
     */
    fun removeObsoleteTasks(newTasks: List<Task>, oldTasks: List<Task>) {
        oldTasks.filter { old -> newTasks.none { it.id == old.id } }.forEach { taskRepository.deleteTasksByName(it) }
    }

    /**
     * The new definition keeps the old task's run history and state.
     */
    fun mergeTask(newTask: Task, oldTask: Task): Task = newTask.copy(
        state = oldTask.state,
        isScheduled = oldTask.isScheduled,
        schedule = newTask.schedule.copy(
            executionCount = oldTask.schedule.executionCount,
            timeAdded = oldTask.schedule.timeAdded,
            startingExecuteTime = oldTask.schedule.startingExecuteTime,
            lastSuccessfulExecuteTime = oldTask.schedule.lastSuccessfulExecuteTime,
            scheduledTime = oldTask.schedule.scheduledTime
        )
    )

    fun scheduleNewTask(task: Task) {
        val added = task.copy(schedule = task.schedule.copy(timeAdded = dateTimeRepository.currentTimeMillis()))
        scheduleTask(added, schedule = true, triggerType = TriggerType.SCHEDULE_PRECONFIGURED_TASK_TRIGGER)
    }

    /**
     * @param schedule whether the task is stored even when the decider leaves it as it is
     */
    fun scheduleTask(task: Task, schedule: Boolean, triggerType: TriggerType) {
        synchronized(lock) {
            when (taskDecider.decideAction(task, false, triggerType)) {
                TaskAction.SCHEDULE -> {
                    val now = dateTimeRepository.currentTimeMillis()
                    val delay = maxOf(0L, task.schedule.executionTime - now)
                    val scheduled = task.copy(state = TaskState.SCHEDULED, isScheduled = true,
                        schedule = task.schedule.copy(scheduledTime = now + delay))
                    taskRepository.insertTask(scheduled)
                    executor.schedule({ onScheduledTime(scheduled) }, delay, TimeUnit.MILLISECONDS)
                }
                TaskAction.EXECUTE_IMMEDIATELY, TaskAction.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> execute(task)
                TaskAction.EXECUTE_LATER -> {
                    taskRepository.insertTask(task)
                    val delay = maxOf(0L, taskDecider.getRemainingDelay(task))
                    executor.schedule({ recheck(task.name, triggerType) }, delay, TimeUnit.MILLISECONDS)
                }
                TaskAction.WAITING_FOR_TRIGGERS ->
                    taskRepository.insertTask(task.copy(state = TaskState.WAITING_FOR_TRIGGERS))
                else -> if (schedule) taskRepository.insertTask(task)
            }
        }
    }

    override fun onTriggerStateChanged(trigger: TriggerBase) {
        executor.execute {
            taskRepository.getAllTasks()
                .filter { task -> task.executeTriggers.any { it in trigger.states } || task.state == TaskState.WAITING_FOR_TRIGGERS }
                .forEach { scheduleTask(it, schedule = false, triggerType = trigger.triggerType) }
        }
    }

    private fun recheck(name: String, triggerType: TriggerType) {
        taskRepository.getTaskByName(name)?.let { scheduleTask(it, schedule = false, triggerType = triggerType) }
    }

    /**
     * A task whose time came runs when its triggers hold, else it waits for them.
     */
    private fun onScheduledTime(scheduled: Task) {
        synchronized(lock) {
            val task = taskRepository.getTaskByName(scheduled.name) ?: return
            if (!task.isScheduled || task.schedule.scheduledTime != scheduled.schedule.scheduledTime) return
            if (triggerChecker.areTriggersSatisfied(task)) {
                execute(task)
            } else {
                taskRepository.insertTask(task.copy(state = TaskState.WAITING_FOR_TRIGGERS, isScheduled = false,
                    schedule = task.schedule.copy(scheduledTime = -1)))
            }
        }
    }

    /**
     * The task is marked running at once, so a second decision sees it running; after the run
     * it is stored with its new count and, for a repeating task, scheduled again.
     */
    private fun execute(task: Task) {
        val started = task.copy(schedule = task.schedule.copy(startingExecuteTime = dateTimeRepository.currentTimeMillis()))
        taskRepository.markTaskStarted(started)
        executor.execute {
            val succeeded = taskRunner.run(started)
            val now = dateTimeRepository.currentTimeMillis()
            val done = started.copy(state = TaskState.WAITING_FOR_TRIGGERS, isScheduled = false,
                schedule = started.schedule.copy(executionCount = started.schedule.executionCount + 1,
                    scheduledTime = -1,
                    lastSuccessfulExecuteTime = if (succeeded) now else started.schedule.lastSuccessfulExecuteTime))
            synchronized(lock) {
                taskRepository.insertTask(done)
                taskRepository.deleteRunningTask(done)
            }
            if (done.schedule.repeatPeriod > 0) {
                scheduleTask(done, schedule = true, triggerType = TriggerType.SCHEDULE_PRECONFIGURED_TASK_TRIGGER)
            }
        }
    }
}
