package speedmapper

import speedtest.SpeedTestState
import videotest.VideoTestType

/**
 * The phase a job's results belong to; jobs outside the three phases have none.
 */
class SpeedTestStateMapper {
    fun mapToState(jobId: String): SpeedTestState? = when (VideoTestType.fromJobId(jobId)) {
        VideoTestType.LATENCY -> SpeedTestState.PING_RUNNING
        VideoTestType.DOWNLOAD_SPEED -> SpeedTestState.DOWNLOAD_RUNNING
        VideoTestType.UPLOAD_SPEED -> SpeedTestState.UPLOAD_RUNNING
        else -> null
    }
}
