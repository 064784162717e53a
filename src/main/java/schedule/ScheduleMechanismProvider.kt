package schedule

import app.tasks.Schedule
import time.DateTimeRepository
import windowing.RateLimitWindow

/**
 * Picks how a schedule is rate-limited. An event-based task is "debounced" (may answer an event)
 * once its spacing delay has passed since its last run; window-based tasks never are.
 */
class ScheduleMechanismProvider(private val dateTimeRepository: DateTimeRepository) {

    fun mechanismFor(schedule: Schedule): ScheduleMechanism =
        if (schedule.scheduleType == RateLimitWindow.EVENT_BASED) eventBased else windowed

    private val eventBased = object : ScheduleMechanism() {
        override fun isDebounced(schedule: Schedule) = schedule.lastSuccessfulExecuteTime < 0 ||
                dateTimeRepository.currentTimeMillis() - schedule.lastSuccessfulExecuteTime >= schedule.spacingDelay
    }

    private val windowed = object : ScheduleMechanism() {
        override fun isDebounced(schedule: Schedule) = false
    }
}

abstract class ScheduleMechanism {
    abstract fun isDebounced(schedule: Schedule): Boolean

    /**
     * A repeat count of zero means no limit.
     */
    fun hasReachedExecutionLimit(schedule: Schedule): Boolean =
        schedule.repeatCount > 0 && schedule.executionCount >= schedule.repeatCount
}
