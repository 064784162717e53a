package app.job

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.task.JobResult
import app.task.ProgressListener
import app.tasks.TaskEngine
import time.DateTimeRepository
import videotest.VideoTestType
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The measurement service: bound clients register through JobStatusNotifier; a started task runs
 * on the service's own thread through the task engine, and every job's results, failure and end
 * are passed on.
 */
class SpeedTestService : Service() {

    private val notifier = JobStatusNotifier(DateTimeRepository())
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onBind(intent: Intent?): IBinder = notifier

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val task = intent?.getStringExtra(EXTRA_TASK) ?: return START_NOT_STICKY
        executor.execute { runTask(task) }
        return START_NOT_STICKY
    }

    fun runTask(taskName: String) {
        notifier.onStarted(taskName)
        var ended = false
        TaskEngine.start(applicationContext).runManualTask(taskName, object : ProgressListener {
            override fun onStart(taskId: String) {}

            override fun onUpdate(taskId: String, result: JobResult?) {
                result?.let { notifier.onSuccess(taskName, taskId, it) }
            }

            override fun onResult(taskId: String, result: JobResult?) {
                result?.let {
                    // a job's final result is never held back by the back-off meant for progress
                    notifier.lastUpdateTime = 0
                    notifier.onSuccess(taskName, taskId, it)
                }
                notifier.onComplete(taskName, taskId, result)
            }

            override fun onFailure(taskId: String, error: String) {
                notifier.onError(taskName, taskId, error)
                // a failed measurement cancels the test: SpeedTestManager shows the error and nothing is stored
                if (taskId in MEASUREMENTS) notifier.onCancelled(taskName)
                ended = ended || taskId == VideoTestType.SEND_RESULTS.name || taskId in MEASUREMENTS
            }

            override fun onFinished(taskId: String) {}
        })
        // a job id of "" marks the end of the task; SpeedTestManager takes a failed report or a cancel as that end already
        if (!ended) notifier.onComplete(taskName, "", null)
    }

    override fun onDestroy() {
        executor.shutdownNow()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_TASK = "task"
        const val EXTRA_SCHEDULE = "schedule"
        const val EXTRA_ENDPOINT = "endpoint"
        private val MEASUREMENTS = listOf(VideoTestType.LATENCY, VideoTestType.DOWNLOAD_SPEED, VideoTestType.UPLOAD_SPEED).map { it.name }
    }
}
