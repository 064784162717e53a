package app.tasks

import app.log.LogCallback
import app.task.JobResult
import app.task.ProgressListener
import app.tasks.data.ConfigRepository
import app.tasks.data.JobResultsRepository
import app.tasks.data.TaskRepository
import network.NetworkTrafficRepository
import time.DateTimeRepository
import usage.DataUsageReader

/**
 * Runs a task's jobs one after another on the calling thread. Each result a job reports is
 * stored under the task; a failing job stops the task.
 */
class TaskRunner(
    private val configRepository: ConfigRepository,
    private val jobResultsRepository: JobResultsRepository,
    private val taskRepository: TaskRepository,
    private val networkTrafficRepository: NetworkTrafficRepository,
    private val dataUsageLimitsChecker: DataUsageLimitsChecker,
    private val dataUsageReader: DataUsageReader,
    private val dateTimeRepository: DateTimeRepository,
    private val crashReporter: LogCallback
) {
    /**
     * @param listener also told what each job reports (by job name), e.g. the screen of a manual test
     * @return whether every job succeeded
     */
    fun run(task: Task, listener: ProgressListener? = null): Boolean {
        val startBytes = dataUsageReader.totalRxBytes() + dataUsageReader.totalTxBytes()
        if (task.isDataHeavy) {
            networkTrafficRepository.trafficFlag.set(true)
            taskRepository.setLastIntensiveTaskRunTime(dateTimeRepository.currentTimeMillis())
        }
        try {
            for (job in task.jobs) {
                var failure: String? = null
                job.config = configRepository.config()
                job.listener = object : ProgressListener {
                    override fun onStart(taskId: String) {
                        listener?.onStart(taskId)
                    }

                    override fun onUpdate(taskId: String, result: JobResult?) {
                        listener?.onUpdate(taskId, result)
                    }

                    override fun onFinished(taskId: String) {
                        listener?.onFinished(taskId)
                    }

                    override fun onResult(taskId: String, result: JobResult?) {
                        if (result != null) {
                            result.ownerTaskId = task.id
                            result.ownerTaskName = task.name
                            jobResultsRepository.insertResult(result)
                        }
                        listener?.onResult(taskId, result)
                    }

                    override fun onFailure(taskId: String, error: String) {
                        failure = error
                        listener?.onFailure(taskId, error)
                    }
                }
                job.runJob(task.id, task.name, task.dataEndpoint, false)
                job.listener = null
                failure?.let {
                    crashReporter.onWarning("[${task.name}] ${job.name} failed: $it")
                    return false
                }
            }
            return true
        } catch (e: Exception) {
            crashReporter.onException("[${task.name}] task failed", e)
            return false
        } finally {
            if (task.isDataHeavy) networkTrafficRepository.trafficFlag.set(false)
            val used = dataUsageReader.totalRxBytes() + dataUsageReader.totalTxBytes() - startBytes
            dataUsageLimitsChecker.recordUsage(task, maxOf(0L, used))
        }
    }
}
