package usage

import android.net.TrafficStats

/**
 * Bytes the device received and sent since boot.
 */
class DataUsageReader {
    fun totalRxBytes(): Long = maxOf(0L, TrafficStats.getTotalRxBytes())

    fun totalTxBytes(): Long = maxOf(0L, TrafficStats.getTotalTxBytes())
}
