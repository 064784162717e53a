package results

import app.task.JobResult

/**
 * One daily snapshot of the app, device, permission and library state.
 */
data class DailyResult(
    val resultId: Long,
    val taskId: Long,
    val taskName: String,
    val jobName: String,
    val endpoint: String,
    val time: Long,
    val firstInstallTime: Long,
    val sdkVersionCode: String,
    val sdkInt: Int,
    val osRelease: String,
    val apiLevel: Int,
    val installTime: Long,
    val configName: String,
    val configId: Int,
    val configRevision: Int,
    val configHash: String,
    val isRoaming: Boolean?,
    val fineLocationPermission: Boolean?,
    val coarseLocationPermission: Boolean?,
    val backgroundLocationPermission: Boolean?,
    val phoneStatePermission: Boolean?,
    val exoPlayerVersion: String?,
    val exoPlayerDashAvailable: Boolean,
    val exoPlayerDashVersion: String?,
    val exoPlayerHlsAvailable: Boolean,
    val exoPlayerHlsVersion: String?,
    val kotlinVersion: String,
    val minSdkVersion: Int,
    val systemStatus: Int
) : JobResult() {
    override fun name() = jobName

    override fun timestamp() = time
}
