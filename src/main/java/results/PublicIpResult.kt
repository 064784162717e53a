package results

import app.task.JobResult

/**
 * The address the speed-test server saw this device come from.
 */
data class PublicIpResult(
    val resultId: Long,
    val taskId: Long,
    val taskName: String,
    val jobName: String,
    val endpoint: String,
    val time: Long,
    val ip: String
) : JobResult() {
    override fun name() = jobName

    override fun timestamp() = time
}
