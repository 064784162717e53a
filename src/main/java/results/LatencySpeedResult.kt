package results

import app.task.JobResult

/**
 * A latency test's summary: value is the lowest median round trip (ms) among the servers, -1 when
 * none answered; data holds one item per server.
 */
data class LatencySpeedResult(
    val priority: Int,
    val taskId: Long,
    val job: String,
    val jobName: String,
    val jobTag: String,
    val time: Long,
    val networkGeneration: Int,
    val value: Int?,
    val data: List<LatencyResultItem>,
    val dnsResult: Long?
) : JobResult() {
    override fun name() = jobName

    override fun timestamp() = time
}

/**
 * The round trips (ms) measured against one server.
 */
data class LatencyResultItem(
    val url: String,
    val count: Int,
    val min: Float?,
    val median: Float?,
    val max: Float?
)
