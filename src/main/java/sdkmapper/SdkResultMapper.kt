package sdkmapper

import app.task.JobResult
import org.json.JSONObject
import results.ResultFields
import videotest.VideoTestType

/**
 * Turns the JSON a job reported back into that job's result type, one mapper per job type.
 */
class SdkResultMapper {

    class JobResultMapper(private val type: VideoTestType) {
        fun map(json: JSONObject): JobResult = ResultFields.fromJson(type.name, json.optLong("time"), json)
    }

    val coreMapper = JobResultMapper(VideoTestType.CORE)
    val dailyMapper = JobResultMapper(VideoTestType.DAILY)
    val downloadSpeedMapper = JobResultMapper(VideoTestType.DOWNLOAD_SPEED)
    val latencyMapper = JobResultMapper(VideoTestType.LATENCY)
    val publicIpMapper = JobResultMapper(VideoTestType.PUBLIC_IP)
    val udpMapper = JobResultMapper(VideoTestType.UDP)
    val udpPlusMapper = JobResultMapper(VideoTestType.UDP_PLUS)
    val uploadSpeedMapper = JobResultMapper(VideoTestType.UPLOAD_SPEED)
    val videoMapper = JobResultMapper(VideoTestType.NEW_VIDEO)
    val reflectionMapper = JobResultMapper(VideoTestType.REFLECTION)
    val tracerouteMapper = JobResultMapper(VideoTestType.TRACEROUTE)
    val schedulerInfoMapper = JobResultMapper(VideoTestType.SCHEDULER_INFO)
}
