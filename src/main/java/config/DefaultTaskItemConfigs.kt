package config

import app.diagnostics.config.TaskItemConfig

/**
 * Tasks every configuration carries unless it has one with the same id.
 */
object DefaultTaskItemConfigs {
    val taskItemConfigs: List<TaskItemConfig> = listOf(
        TaskItemConfig(id = 1000L, name = "daily", jobs = listOf("DAILY"),
            initialDelay = 0, repeatPeriod = 86400000L,
            scheduleType = windowing.RateLimitWindow.ROLLING_WINDOW)
    )
}
