package videotest

import app.task.TestJob
import config.StopCondition
import events.EventSink
import jobid.JobIdFactory
import results.UploadSpeedResult
import speedtest.BaseSpeedTest
import speedtest.SpeedTestSettings
import speedtest.StreamingRequest
import speedtest.TrafficStats2
import upload.UploadTask
import upload.UploadWorker

/**
 * Measures the upload speed against the configured speed-test server and reports it while it runs
 * and once at the end.
 */
class UploadSpeedJob(jobIdFactory: JobIdFactory) : TestJob(jobIdFactory) {

    override val name = VideoTestType.UPLOAD_SPEED.name

    override fun runJob(projectId: Long, taskName: String, dataEndpoint: String, prioritize: Boolean) {
        super.runJob(projectId, taskName, dataEndpoint, prioritize)
        val settings = SpeedTestSettings(jobConfig.settings.speedTest)
        // streaming mode 1: a fixed length the test never reaches, so data flows until it stops
        val task = UploadTask(
            settings.uploadDuration, settings.uploadThreads,
            StopCondition(settings.uploadThresholdInKilobytes * 1000), BaseSpeedTest.Config(), EventSink(),
            null, null, 1, 0, 1, 0, null
        )
        task.request = StreamingRequest(settings.server + "/upload", settings.uploadTimeout)
        task.progressListener = object : BaseSpeedTest.ProgressListener {
            override fun onProgress(stats: TrafficStats2) {
                listener?.onUpdate(name, result(stats, settings.uploadThreads, ""))
            }
        }
        val workers = List(settings.uploadThreads) { UploadWorker(task, task.request, task.stats) }
        val events = task.run(workers, if (task.isHighSpeed) task.monitorTask else null)
        val result = result(task.stats, settings.uploadThreads, events)
        if (result.bytes > 0) {
            super.onSuccess(projectId, taskName)
            listener?.onResult(name, result)
        } else {
            super.onFailure(projectId, taskName)
            listener?.onFailure(name, events)
        }
    }

    private fun result(stats: TrafficStats2, connections: Int, events: String) = UploadSpeedResult(
        resultId(), taskId, taskName, name, endpoint, System.currentTimeMillis(),
        stats.speed(), stats.bytes(), duration, connections, events
    )
}
