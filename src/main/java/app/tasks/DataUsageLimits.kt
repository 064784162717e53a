/*
 * Groups a kilobyte limit, a day count and an app status mode.
 */
package app.tasks

import com.raltatia.sdk.domain.AppStatusMode

data class DataUsageLimits(
        val kilobytes: Long = 0,
        val days: Long = 0,
        val appStatusMode: AppStatusMode = DefaultAppStatusMode
)
