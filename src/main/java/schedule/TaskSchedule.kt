package schedule

/**
 * How a task started from the app is scheduled.
 */
enum class TaskSchedule {
    PERIODIC
}
