/*
 * Runs a latency test and blocks the calling thread until the test reports it has finished, then
 * turns the collected traffic statistics into a LatencySpeedResult. The test calls back through
 * LatencyTest.Listener and SpeedTest.Observer. Each onResult replaces trafficStats and rebuilds
 * the summary for a progress update, and onFinished builds the final summary and releases runJob.
 * Once released, runJob reports success, stores the mapped latency results under jobId in the
 * shared repository, and delivers the summary.
 */
package videotest

import android.content.Context
import app.network.generation.NetworkGenerationTableFactory
import app.mapping.Mapper
import jobid.JobIdFactory
import jobs.JobFactory
import app.log.LogCallback
import mapper.SpeedTestConfigMapper
import app.network.generation.NetworkGenerationTable
import app.tasks.data.NetworkStateRepository
import app.tasks.data.SharedJobDataRepository
import results.LatencyResultItem
import results.LatencySpeedResult
import speedtest.LatencyTest
import speedtest.SpeedTest
import speedtest.TrafficStats2
import app.task.TestJob
import telephony.TelephonyFactory
import time.DateTimeRepository
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

class LatencyJob(
    private val context: Context,
    private val testFactory: JobFactory,
    private val networkStateRepository: NetworkStateRepository,
    private val telephonyFactory: TelephonyFactory,
    private val speedTestConfigMapper: SpeedTestConfigMapper,
    private val latencyResultItemMapper: Mapper<TrafficStats2.Item, LatencyResultItem?>,
    private val sharedJobDataRepository: SharedJobDataRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val connectionSwitcherFactory: NetworkGenerationTableFactory,
    private val crashReporter: LogCallback,
    jobIdFactory: JobIdFactory
) : TestJob(jobIdFactory), LatencyTest.Listener, SpeedTest.Observer {

    override val name = VideoTestType.LATENCY.name

    /**
     * Shared between the test's callbacks and runJob; holds the latest statistics that buildResult
     * and getLatencyResults read.
     */
    private var trafficStats: TrafficStats2? = null
    private var speedTest: LatencyTest? = null
    private var summary: LatencySpeedResult? = null
    private var connection: NetworkGenerationTable? = null
    /**
     * Counts down once, so runJob waits only until the first onFinished in this instance's
     * lifetime.
     */
    private val latch = CountDownLatch(1)

    /**
     * The summary is built before the count-down so it is ready when runJob resumes.
     */
    override fun onFinished() {
        buildResult()
        latch.countDown()
    }

    /**
     * Only reports a warning; the latch is not counted down here.
     */
    override fun onError(e: Exception) {
        "Latency unknown error: $e"
            .also(crashReporter::onWarning)
    }

    override fun onResult(kpi: TrafficStats2?) {
        // Updates that arrive after the job has stopped running are ignored, and so are null
        // statistics.
        if (!isRunning) return
        kpi ?: return

        trafficStats = kpi
        buildResult()

        summary?.let {
            listener?.onUpdate(name, it)
        }
    }

    override fun runJob(
        projectId: Long,
        taskName: String,
        dataEndpoint: String,
        prioritize: Boolean,
    ) {
        super.runJob(projectId, taskName, dataEndpoint, prioritize)
        val config = super.jobConfig.settings.speedTest
        val speedTestConfig = speedTestConfigMapper.map(config)
        connection = connectionSwitcherFactory.create()

        val from: Int = networkStateRepository.networkType()
        telephonyFactory.create().networkGeneration()

        val stats = mutableListOf<TrafficStats2.Item>()
        // Starts with the current network type as both start and end type and an empty item list
        // for the test to fill.
        trafficStats = TrafficStats2(from, from, stats)

        speedTest = testFactory.createLatencyTest(
            speedTestConfig = speedTestConfig,
            backgroundConfig = super.jobConfig.settings.background,
        ).apply {
            // Registered as listener and observer before start so that no callback is missed.
            this.listener = this@LatencyJob
            addObserver(this@LatencyJob)
        }

        speedTest?.start(context, trafficStats)

        // Blocks this thread until onFinished counts the latch down.
        latch.await()

        this.summary?.let {
            listener?.onUpdate(name, it)
        }

        super.onSuccess(projectId, taskName)

        val collectedResults = getLatencyResults()
        if (collectedResults.isNotEmpty()) {
            sharedJobDataRepository.putLatencyResults(jobId, collectedResults)
        }

        // Detaches the listener so that later callbacks no longer reach this job.
        speedTest?.listener = null
        listener?.onResult(name, summary)
    }

    override fun onStart(kpi: TrafficStats2) {
        //nop
    }

    override fun onProgress(kpi: TrafficStats2) {
        //nop
    }

    override fun onComplete(kpi: TrafficStats2) {
        //nop
    }

    override fun onCancel(projectId: Long, taskName: String) {
        // Stops the test and detaches the listener before the base class handles the cancellation.
        speedTest?.stop()
        speedTest?.listener = null
        super.onCancel(projectId = projectId, taskName = taskName)
    }

    /**
     * Maps each traffic item and drops any that the mapper turns into null; with no statistics the
     * list is empty.
     */
    private fun getLatencyResults(): List<LatencyResultItem> {
        val stats = trafficStats ?: return emptyList()
        val data = stats.items ?: return emptyList()

        return ArrayList<LatencyResultItem>(data.size).apply {
            data.forEach(action = {
                latencyResultItemMapper.map(it)?.also(::add)
            })
        }
    }

    private fun buildResult() {
        val taskPriority = jobPriority
        val taskId = jobId
        val taskName = taskName
        val tag = jobTag

        val timestamp = dateTimeRepository.currentTimeMillis()
        val jobTag: String = VideoTestType.LATENCY.name
        // -1 when no connection table has been created yet.
        val networkGeneration = connection?.refresh() ?: -1
        // Latency is the smallest positive median across items, rounded: medians 30.4, 0 and 25.6
        // give 26. With no items, or no positive median, it is -1.
        val latency = trafficStats?.let {
            val n = it.items.size

            var min = Float.MAX_VALUE
            val latencies = arrayOfNulls<Float>(n)

            if (it.items == null || it.items.isEmpty()) {
                return@let -1
            }

            for (i in 0 until it.items.size) {
                latencies[i] = TrafficStats2.percentile(it.items[i].samples, 50)
            }

            for (i in 0 until n) {
                val entry = latencies[i]
                if (entry != null && entry < min && entry > 0) {
                    min = entry
                }
            }

            if (min == Float.MAX_VALUE) {
                min = -1f
            }

            Math.round(min)
        }

        val dnsResultItem = trafficStats?.let {
            it.dnsResult
        }

        summary = LatencySpeedResult(
            priority = taskPriority,
            taskId = taskId,
            job = taskName,
            jobName = jobTag,
            jobTag = tag,
            time = timestamp,
            networkGeneration = networkGeneration,
            value = latency,
            data = getLatencyResults(),
            dnsResult = dnsResultItem,
        )
    }

}
