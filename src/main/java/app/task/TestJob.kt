package app.task

import app.diagnostics.config.Config
import jobid.JobIdFactory
import videotest.VideoTestType

/**
 * Base of every job. A job is started with runJob; jobs written against execute or runTest get
 * there through the same chain, so the base bookkeeping runs once for each.
 */
abstract class TestJob(private val jobIdFactory: JobIdFactory) {

    open val name: String
        get() = jobType

    open val jobType: String
        get() = getJobName()

    open fun getJobName(): String = ""

    fun jobType(): VideoTestType = VideoTestType.valueOf(name)

    /**
     * The configuration in force when the task started; set by the runner.
     */
    var config: Config = Config()

    val jobConfig: Config
        get() = config

    fun taskConfig(): Config = config

    var listener: ProgressListener? = null

    val progressListener: ProgressListener?
        get() = listener

    val resultListener: ProgressListener?
        get() = listener

    var jobId: Long = -1
    var taskId: Long = -1
    var taskName: String = ""
    var endpoint: String = ""
    var jobPriority: Int = 0
    var startTime: Long = -1
    var usesService: Boolean = false

    @Volatile
    var isRunning: Boolean = false

    val jobTag: String
        get() = taskName

    val tag: String
        get() = taskName

    /**
     * Milliseconds since the job started.
     */
    val duration: Long
        get() = System.currentTimeMillis() - startTime

    fun resultId(): Long = jobIdFactory.newId()

    open fun runJob(projectId: Long, taskName: String, dataEndpoint: String, prioritize: Boolean) {
        execute(projectId, taskName, dataEndpoint, prioritize)
    }

    open fun execute(jobId: Long, taskName: String, dataEndpoint: String, showProgress: Boolean) {
        runTest(jobId, taskName, dataEndpoint, showProgress)
    }

    open fun runTest(id: Long, taskName: String, dataEndpoint: String, usesService: Boolean) {
        this.jobId = id
        this.taskId = id
        this.taskName = taskName
        this.endpoint = dataEndpoint
        this.usesService = usesService
        this.startTime = System.currentTimeMillis()
        isRunning = true
        listener?.onStart(name)
    }

    open fun onSuccess(projectId: Long, taskName: String) {
        isRunning = false
    }

    open fun onFailure(projectId: Long, taskName: String) {
        isRunning = false
    }

    open fun onCancel(projectId: Long, taskName: String) {
        isRunning = false
    }

    open fun onTimeout(id: Long, taskName: String) {
        isRunning = false
    }

    open fun finish(jobId: Long, taskName: String) {
        isRunning = false
        listener?.onFinished(name)
    }
}
