package system

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build

/**
 * The app's standby bucket (API 28+); -1 where the platform has none.
 */
class SystemStatus(private val context: Context) {
    fun status(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            (context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager).appStandbyBucket
        } else -1
}
