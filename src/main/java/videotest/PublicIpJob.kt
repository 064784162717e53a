package videotest

import app.task.TestJob
import jobid.JobIdFactory
import results.PublicIpResult
import speedtest.SpeedTestSettings
import java.net.HttpURLConnection
import java.net.URL

/**
 * Asks the speed-test server which address this device reaches it from.
 */
class PublicIpJob(jobIdFactory: JobIdFactory) : TestJob(jobIdFactory) {

    override val name = VideoTestType.PUBLIC_IP.name

    override fun runJob(projectId: Long, taskName: String, dataEndpoint: String, prioritize: Boolean) {
        super.runJob(projectId, taskName, dataEndpoint, prioritize)
        val settings = SpeedTestSettings(jobConfig.settings.speedTest)
        try {
            val conn = URL(settings.server + "/ip").openConnection() as HttpURLConnection
            conn.connectTimeout = settings.downloadTimeout
            conn.readTimeout = settings.downloadTimeout
            val ip = try {
                conn.inputStream.bufferedReader().use { it.readText().trim() }
            } finally {
                conn.disconnect()
            }
            super.onSuccess(projectId, taskName)
            listener?.onResult(name, PublicIpResult(resultId(), taskId, taskName, name, endpoint, System.currentTimeMillis(), ip))
        } catch (e: Exception) {
            super.onFailure(projectId, taskName)
            listener?.onFailure(name, e.toString())
        }
    }
}
