package results

import app.task.JobResult

/**
 * What the DOWNLOAD_SPEED job measured: speed in kbps over the test, bytes moved, how long it ran (ms)
 * on how many connections, and the test's events.
 */
data class DownloadSpeedResult(
    val resultId: Long,
    val taskId: Long,
    val taskName: String,
    val jobName: String,
    val endpoint: String,
    val time: Long,
    val speed: Long,
    val bytes: Long,
    val duration: Long,
    val connections: Int,
    val events: String
) : JobResult() {
    override fun name() = jobName

    override fun timestamp() = time
}
