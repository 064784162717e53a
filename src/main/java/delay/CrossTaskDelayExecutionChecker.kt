package delay

import app.tasks.Task
import app.tasks.TaskAction
import app.tasks.data.ConfigRepository
import app.tasks.data.TaskRepository
import time.DateTimeRepository

/**
 * Holds a data-heavy task that uses the cross-task delay until the configured delay has passed
 * since the last data-heavy task; the delay's triggers re-check it.
 */
class CrossTaskDelayExecutionChecker(
    private val configRepository: ConfigRepository,
    private val taskRepository: TaskRepository,
    private val dateTimeRepository: DateTimeRepository
) {
    fun checkAction(task: Task, action: TaskAction): TaskAction {
        if (!task.useCrossTaskDelay || !task.isDataHeavy ||
            (action != TaskAction.EXECUTE_IMMEDIATELY && action != TaskAction.EXECUTE_IMMEDIATELY_IGNORE_DELAY)) {
            return action
        }
        val sinceLast = dateTimeRepository.currentTimeMillis() - taskRepository.getLastIntensiveTaskRunTime()
        val delays = configRepository.taskSchedulerConfig().taskConfig.crossTaskDelays
        return if (delays.any { sinceLast < it.delayMs }) TaskAction.WAITING_FOR_TRIGGERS else action
    }
}
