package videotest

import app.task.TestJob
import config.StopCondition
import events.EventSink
import jobid.JobIdFactory
import results.DownloadSpeedResult
import speedtest.DownloadRequest
import speedtest.DownloadTask
import speedtest.SpeedTestSettings
import speedtest.TrafficStats2

/**
 * Measures the download speed against the configured speed-test server and reports it while it
 * runs and once at the end.
 */
class DownloadSpeedJob(jobIdFactory: JobIdFactory) : TestJob(jobIdFactory) {

    override val name = VideoTestType.DOWNLOAD_SPEED.name

    override fun runJob(projectId: Long, taskName: String, dataEndpoint: String, prioritize: Boolean) {
        super.runJob(projectId, taskName, dataEndpoint, prioritize)
        val settings = SpeedTestSettings(jobConfig.settings.speedTest)
        val task = DownloadTask(
            settings.downloadDuration, settings.downloadThreads,
            StopCondition(settings.downloadThresholdInKilobytes * 1000),
            DownloadRequest(settings.server + "/download", settings.downloadTimeout), EventSink()
        )
        task.progressListener = object : speedtest.BaseSpeedTest.ProgressListener {
            override fun onProgress(stats: TrafficStats2) {
                listener?.onUpdate(name, result(stats, settings.downloadThreads, ""))
            }
        }
        val events = task.run(List(settings.downloadThreads) { task.worker() }, null)
        val result = result(task.stats, settings.downloadThreads, events)
        if (result.bytes > 0) {
            super.onSuccess(projectId, taskName)
            listener?.onResult(name, result)
        } else {
            super.onFailure(projectId, taskName)
            listener?.onFailure(name, events)
        }
    }

    private fun result(stats: TrafficStats2, connections: Int, events: String) = DownloadSpeedResult(
        resultId(), taskId, taskName, name, endpoint, System.currentTimeMillis(),
        stats.speed(), stats.bytes(), duration, connections, events
    )
}
