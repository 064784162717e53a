package time

import android.os.SystemClock

/**
 * Clock source for the task engine and its jobs; all values are in milliseconds.
 */
open class DateTimeRepository {
    open fun currentTimeMillis(): Long = System.currentTimeMillis()

    open fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()

    open fun getCurrentUnixEpochTimestamp(): Long = System.currentTimeMillis()
}
