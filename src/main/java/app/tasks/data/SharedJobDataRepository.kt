package app.tasks.data

import results.LatencyResultItem
import java.util.concurrent.ConcurrentHashMap

/**
 * Data one job leaves for later jobs of the same run, keyed by job id or start time.
 */
class SharedJobDataRepository {
    private val latencyResults = ConcurrentHashMap<Long, List<LatencyResultItem>>()
    private val endpoints = ConcurrentHashMap<Long, String>()
    private val deviceInfo = ConcurrentHashMap<Long, String>()

    fun putLatencyResults(id: Long, results: List<LatencyResultItem>) {
        latencyResults[id] = results
    }

    fun latencyResults(id: Long): List<LatencyResultItem> = latencyResults[id] ?: emptyList()

    fun saveEndpoint(id: Long, endpoint: String?) {
        endpoint?.let { endpoints[id] = it }
    }

    fun saveDeviceInfo(id: Long, info: String?) {
        info?.let { deviceInfo[id] = it }
    }
}
