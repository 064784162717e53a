package app.diagnostics.config

data class TaskSchedulerConfig(
    val taskConfig: TaskConfig,
    val taskItemConfigs: List<TaskItemConfig>,
    val isDefault: Boolean
)
