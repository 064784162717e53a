/*
 * Measures how much data the device sends and receives over a configured sleep window, then fails
 * the job if either rate is above its limit and succeeds otherwise. Limits and window length are
 * read from jobConfig on each access, so super.runJob must run first.
 */
package videotest

import config.DataUsageConfig
import jobid.JobIdFactory
import app.task.TestJob
import time.DateTimeRepository
import usage.DataUsageReader

class DataUsageJob(
    private val dataUsageReader: DataUsageReader,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory
) : TestJob(jobIdFactory) {

    override val name = VideoTestType.LOW_DATA_TRANSFER.name

    private val dataUsageConfig: DataUsageConfig
        get() = jobConfig.settings.dataUsage

    private val maxDownloadBytes: Long
        get() = dataUsageConfig.maxDownload

    private val maxUploadBytes: Long
        get() = dataUsageConfig.maxUpload

    override fun runJob(projectId: Long, taskName: String, dataEndpoint: String, prioritize: Boolean) {
        super.runJob(projectId, taskName, dataEndpoint, prioritize)

        // With both limits zero the measurement is skipped and the job succeeds at once; a zero or
        // negative limit disables only that direction's check below.
        if (maxDownloadBytes != 0L || maxUploadBytes != 0L) {
            val startTime = dateTimeRepository.elapsedRealtime()
            val startRx = dataUsageReader.totalRxBytes()
            val startTx = dataUsageReader.totalTxBytes()

            Thread.sleep(dataUsageConfig.measurementDurationMs.toLong())

            val endTime = dateTimeRepository.elapsedRealtime()
            val endRx = dataUsageReader.totalRxBytes()
            val endTx = dataUsageReader.totalTxBytes()

            val rxBytes = 1.0 * (endRx - startRx)
            val txBytes = 1.0 * (endTx - startTx)

            // Elapsed-realtime values are in milliseconds, so 2000 ms gives 2.0 seconds.
            val secsElapsed = 1.0 * (endTime - startTime) / 1000.0

            // Rate is bytes divided by 1000 per second: 500000 received bytes over 2.0 s gives
            // 250, which fails against a limit of 200.
            if (maxDownloadBytes > 0 && (rxBytes / 1000 / secsElapsed) > maxDownloadBytes
                || maxUploadBytes > 0 && (txBytes / 1000 / secsElapsed) > maxUploadBytes
            ) {
                super.onFailure(projectId, taskName)
                listener?.onFailure(name, "[$taskName:$projectId] data transfer too high")
                return
            }
        }

        super.onSuccess(projectId, taskName)
        listener?.onResult(name, null)
    }
}
