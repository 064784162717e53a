package app.tasks

import app.keyvalue.KeyValueRepository
import app.tasks.data.ConfigRepository
import com.raltatia.sdk.domain.AppStatusMode
import time.DateTimeRepository

internal val DefaultAppStatusMode = AppStatusMode.ANY

/**
 * Counts the data each task used within its limit window (days) and tells when a task's own
 * limit, or the configured limit for all tasks together, is used up.
 */
class DataUsageLimitsChecker(
    private val keyValueRepository: KeyValueRepository,
    private val configRepository: ConfigRepository,
    private val dateTimeRepository: DateTimeRepository
) {
    fun exceedsTaskLimit(task: Task): Boolean {
        val limits = task.dataUsageLimits
        return limits.kilobytes > 0 && usedKilobytes(task.name, limits.days) >= limits.kilobytes
    }

    fun exceedsSdkLimit(task: Task): Boolean {
        val limit = configRepository.config().sdkDataUsageLimitKilobytes
        return !task.excludedFromSdkDataUsageLimits && limit > 0 &&
                usedKilobytes(SDK_KEY, 1) >= limit
    }

    fun recordUsage(task: Task, bytes: Long) {
        add(task.name, task.dataUsageLimits.days, bytes)
        if (!task.excludedFromSdkDataUsageLimits) add(SDK_KEY, 1, bytes)
    }

    private fun add(name: String, days: Long, bytes: Long) {
        val used = usedKilobytes(name, days)
        keyValueRepository.putLong("data_usage_kb_$name", used + bytes / 1000)
    }

    /**
     * A window of zero days never resets; otherwise the count restarts when the window has passed.
     */
    private fun usedKilobytes(name: String, days: Long): Long {
        val now = dateTimeRepository.currentTimeMillis()
        val since = keyValueRepository.getLong("data_usage_since_$name", -1)
        if (since < 0 || (days > 0 && now - since >= days * 86_400_000L)) {
            keyValueRepository.putLong("data_usage_since_$name", now)
            keyValueRepository.putLong("data_usage_kb_$name", 0)
            return 0
        }
        return keyValueRepository.getLong("data_usage_kb_$name", 0)
    }

    private companion object {
        const val SDK_KEY = "sdk"
    }
}
