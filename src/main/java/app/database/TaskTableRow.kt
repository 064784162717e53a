/*
 * Holds one task's definition and scheduling state as an immutable row; triggers, jobs and the
 * reschedule-on-fail setting are stored as plain strings rather than structured types.
 */
package app.database

import windowing.RateLimitWindow

/**
 * As a data class, copy(currentExecuteCount = 1) returns a new row with every other field
 * unchanged.
 */
data class TaskTableRow(
    val id: Long,
    val name: String,
    val dataEndpoint: String,
    val executeTriggers: String,
    val interruptionTriggers: String,
    val initialDelay: Long,
    val repeatPeriod: Long,
    val spacingDelay: Long,
    val repeatCount: Int,
    val jobs: String,
    val scheduleType: RateLimitWindow,
    val timeAdded: Long,
    val startingExecuteTime: Long,
    val lastSuccessfulExecuteTime: Long,
    val scheduleTime: Long,
    val currentExecuteCount: Int,
    val state: String,
    val rescheduleForTriggers: Boolean,
    val manualExecution: Boolean,
    val consentRequired: Boolean,
    val isScheduledInPipeline: Boolean,
    val isNetworkIntensive: Boolean,
    val rescheduleOnFailFromThisTaskOnwards: String,
    val useCrossTaskDelay: Boolean,
    val dataUsageLimitsKilobytes: Long,
    val dataUsageLimitsDays: Long,
    val excludedFromSdkDataUsageLimits: Boolean,
    val dataUsageLimitsAppStatusMode: Int,
)
