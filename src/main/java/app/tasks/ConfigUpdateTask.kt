/*
 * Parses a received JSON config, adds any default task items it lacks, saves it, and then rebuilds
 * scheduled tasks and triggers from the repository. Both refresh and applyConfig end in
 * scheduleTasks. scheduleTasks reads the stored config, not an argument, so a config must be saved
 * before its tasks can be scheduled. Task changes run under the scheduler's lock, and cross-task
 * delay triggers are registered under the trigger registry's lock.
 */
package app.tasks

import app.diagnostics.config.ConfigResult
import config.DefaultTaskItemConfigs
import app.diagnostics.config.TaskConfig
import app.diagnostics.config.TaskSchedulerConfig
import app.log.LogCallback
import jobs.JobFactory
import org.json.JSONException
import org.json.JSONObject
import registry.TriggerRegistry
import app.tasks.data.ConfigRepository
import time.DateTimeRepository
import app.trigger.core.TriggerType
import mapper.ConfigMapper

/**
 * Applies a received config and schedules the tasks it describes.
 */
class ConfigUpdateTask(
        private val configMapper: ConfigMapper,
        configRepository: ConfigRepository,
        private val taskScheduler: TaskScheduler,
        private val triggerRegistry: TriggerRegistry,
        dateTimeRepository: DateTimeRepository,
        private val crashReporter: LogCallback,
        private val taskItemConfigMapper: JobFactory
) : ConfigTask(configRepository, dateTimeRepository) {

    /**
     * Key under which this task's last run time is stored in the config repository.
     */
    override val sourceKey = "back"

    override val listener: ConfigTask.Listener? = null

    /**
     * Requests a config if none is stored yet, then schedules the tasks of the stored config.
     */
    override fun refresh() {
        if (!configRepository.hasConfig()) {
            configRepository.requestConfig()
        }
        scheduleTasks()
    }

    /**
     * Stores the given config, adding any default task items it lacks.
     * Reschedules tasks unless the config hash is unchanged.
     *
     * @param configJson the JSON to apply
     */
    @Throws(JSONException::class)
    override fun applyConfig(configJson: String) {
        // On a parse failure, the raw JSON is passed to the crash reporter and nothing is saved or
        // rescheduled.
        when (val configResult = configMapper.parseConfig(configJson)) {
            is ConfigResult.Success -> {
                JSONObject(configJson).toString(4)
                val oldConfig = configRepository.currentConfig()
                val taskSchedulerConfig = configResult.config.taskSchedulerConfig
                val newTaskConfig = TaskSchedulerConfig(TaskConfig(), DefaultTaskItemConfigs.taskItemConfigs, true)
                val newTaskConfigs = taskSchedulerConfig.taskItemConfigs.toMutableList()
                val previousTaskConfigs = newTaskConfig.taskItemConfigs

                // Appends each default task item whose id is missing from the received list, and
                // the received item wins when ids clash. Example: received ids a, b and defaults
                // b, c give a, b, c, keeping the received b.
                for (previousTaskConfig in previousTaskConfigs) {
                    val existingToAdd = newTaskConfigs.any { it.id == previousTaskConfig.id }
                    if (!existingToAdd) {
                        newTaskConfigs.add(previousTaskConfig)
                    }
                }

                val newConfig = configResult.config.copy(taskSchedulerConfig = taskSchedulerConfig.copy(
                        taskItemConfigs = newTaskConfigs))

                val newConfigResult = ConfigResult.Success(newConfig)
                // The config is saved before the hash check, so an unchanged config is still
                // stored but not rescheduled.
                configRepository.saveConfigResult(newConfigResult)
                // An empty old hash never counts as a match, so a first config always goes on to
                // scheduling.
                if (oldConfig.configHash.isNotEmpty() &&
                        oldConfig.configHash == newConfigResult.config.configHash) {
                    return
                }
                // The last run time is stamped only for configs that carry a hash.
                if (newConfigResult.config.configHash.isNotEmpty()) {
                    configRepository.setLastRunTime(sourceKey, dateTimeRepository.currentTimeMillis())
                }
                scheduleTasks()
            }
            is ConfigResult.Failure -> crashReporter.onException("Unable to initialise config: $configJson",
                    configResult.exception)
        }
    }

    override fun recordLastRun() {
        configRepository.setLastRunTime(sourceKey, dateTimeRepository.currentTimeMillis())
    }

    fun scheduleTasks() {
        // Builds one task per stored item config through the job factory.
        val taskItemConfigs = configRepository.taskSchedulerConfig().taskItemConfigs
        val taskList = taskItemConfigs.map {
            taskItemConfigMapper.createTask(it)
        }
        // Reading old tasks, removing obsolete ones and scheduling all happen under one lock on
        // the scheduler.
        synchronized(taskScheduler.lock) {
            val oldTasks = taskScheduler.taskRepository.allTasks()
            taskScheduler.removeObsoleteTasks(taskList, oldTasks)
            for (newTask in taskList) {
                val maybeOldTask = oldTasks.find { it.id == newTask.id }
                // A task whose id already exists is merged with the stored one before
                // rescheduling. Manual-execution tasks are never scheduled here.
                if (maybeOldTask != null) {
                    val mergedTask = taskScheduler.mergeTask(newTask, maybeOldTask)
                    if (!newTask.schedule.isManualExecution) {
                        taskScheduler.scheduleTask(mergedTask, schedule = true,
                                triggerType = TriggerType.SCHEDULE_PRECONFIGURED_TASK_TRIGGER)
                    }
                } else if (!newTask.schedule.isManualExecution) {
                    taskScheduler.scheduleNewTask(newTask)
                }
            }
        }
        // Triggers are rebuilt from scratch, and then each cross-task delay's triggers are created
        // and registered on top of them.
        triggerRegistry.clearTriggers()
        triggerRegistry.setupTriggers()
        val taskConfig = triggerRegistry.configRepository().taskSchedulerConfig().taskConfig
        synchronized(triggerRegistry.triggerLock()) {
            for (crossTaskDelay in taskConfig.crossTaskDelays) {
                val delayedTriggers = triggerRegistry.triggerFactory().createTriggers(crossTaskDelay.triggers)
                triggerRegistry.registerTriggers(delayedTriggers)
            }
        }
    }
}
