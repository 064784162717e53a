package speedmapper

import app.task.JobResult
import results.DownloadSpeedResult
import results.LatencySpeedResult
import results.PublicIpResult
import results.UploadSpeedResult
import speedtest.SpeedTestResultParcel
import testphase.TestPhaseResult

/**
 * Adds one job's result to the speed test's results so far.
 */
class SpeedTestResultMapper {

    fun map(result: JobResult?, store: SpeedTestResultParcel): SpeedTestResultParcel {
        val phase = store as? TestPhaseResult ?: TestPhaseResult().also {
            it.startEpoch = if (store.startEpoch > 0) store.startEpoch else System.currentTimeMillis()
        }
        when (result) {
            is LatencySpeedResult -> if ((result.value ?: -1) > 0) {
                phase.latencyMin = result.value!!.toLong()
                phase.pingDone = true
            }
            is DownloadSpeedResult -> if (result.speed >= 0) {
                phase.downloadSpeed = result.speed.toDouble()
                phase.downloadBytes = result.bytes
                phase.downloadDone = true
            }
            is UploadSpeedResult -> if (result.speed >= 0) {
                phase.uploadSpeed = result.speed.toDouble()
                phase.uploadBytes = result.bytes
                phase.uploadDone = true
            }
            is PublicIpResult -> phase.publicIp = result.ip
            else -> {}
        }
        return phase
    }
}
