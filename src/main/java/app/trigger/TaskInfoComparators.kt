package app.trigger

import app.diagnostics.config.TaskInfo

/**
 * Running tasks by start time, oldest first.
 */
class RunningTasksComparator : Comparator<TaskInfo> {
    override fun compare(a: TaskInfo, b: TaskInfo) = a.executionTime.compareTo(b.executionTime)
}

/**
 * Scheduled tasks by the time they are due, soonest first.
 */
class ScheduledTasksComparator : Comparator<TaskInfo> {
    override fun compare(a: TaskInfo, b: TaskInfo) = a.executionTime.compareTo(b.executionTime)
}

/**
 * Job results by time, newest first.
 */
class JobResultsComparator : Comparator<TaskInfo> {
    override fun compare(a: TaskInfo, b: TaskInfo) = b.executionTime.compareTo(a.executionTime)
}
