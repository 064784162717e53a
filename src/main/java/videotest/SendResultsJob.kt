package videotest

import app.report.upload.ReportPayloadBuilder
import app.task.TestJob
import app.tasks.data.JobResultsRepository
import jobid.JobIdFactory
import network.RequestResult
import network.Uploader

/**
 * Builds the report of every stored job result and uploads it to the task's data endpoint; the
 * results are deleted once the endpoint has them.
 */
internal class SendResultsJob(
    private val jobResultsRepository: JobResultsRepository,
    private val reportPayloadBuilder: ReportPayloadBuilder,
    private val uploader: Uploader,
    jobIdFactory: JobIdFactory
) : TestJob(jobIdFactory) {

    override val name = VideoTestType.SEND_RESULTS.name

    override fun runJob(projectId: Long, taskName: String, dataEndpoint: String, prioritize: Boolean) {
        super.runJob(projectId, taskName, dataEndpoint, prioritize)
        val taskIds = jobResultsRepository.getTaskNames().flatMap { jobResultsRepository.findTaskIdsByName(it) }.distinct()
        if (taskIds.isEmpty()) {
            super.onSuccess(projectId, taskName)
            listener?.onResult(name, null)
            return
        }
        val results = jobResultsRepository.getResultsByTaskIds(taskIds)
        val payload = (reportPayloadBuilder.map(results) as String).toByteArray()
        var outcome: RequestResult? = null
        uploader.setListener(object : Uploader.UploadListener {
            override fun onResult(result: RequestResult) {
                outcome = result
            }

            override fun onProgress(sent: Int, total: Int) {}
        })
        uploader.upload(dataEndpoint, payload, mapOf("Content-Type" to "application/json"), 1)
        if (outcome is RequestResult.Success) {
            jobResultsRepository.deleteResults(results.map { it.storedId })
            super.onSuccess(projectId, taskName)
            listener?.onResult(name, null)
        } else {
            super.onFailure(projectId, taskName)
            listener?.onFailure(name, "[$taskName:$projectId] report not sent: $outcome")
        }
    }
}
