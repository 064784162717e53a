/*
 * Connects an SDK task runner to one UI-facing state listener for a speed test. bind attaches an
 * inner task listener to the use case, unbind detaches it, and start launches a task. Each job
 * result is mapped from JSON by a per-type mapper, folded into the stored result and turned into a
 * state, and the state and result are then pushed to the listener. The RunningTaskChecker holds
 * both the current state (task runner) and the accumulated result (task state), which every
 * callback and nextState read and overwrite.
 */
package speedtest

import android.content.Context
import org.json.JSONObject
import schedule.TaskSchedule
import sdkmapper.SdkResultMapper
import speedmapper.SpeedTestResultMapper
import speedmapper.SpeedTestStateMapper
import speedtest.SpeedTestResultParcel as TaskStore
import app.task.JobResult
import tasks.RunningTaskChecker
import usecase.SdkTaskUseCase
import videotest.VideoTestType

class SpeedTestManager(private val taskUseCase: SdkTaskUseCase, private val sdkResultMapper: SdkResultMapper, private val speedTestStateMapper: SpeedTestStateMapper,
                       private val speedTestResultMapper: SpeedTestResultMapper, private val speedTestRepository: RunningTaskChecker) : SpeedTestApi {

    /**
     * Every notification uses a safe call, so while this is null all state updates are dropped.
     */
    private var listener: SpeedTestApi.StateListener? = null

    private val taskListener = object : SdkTaskUseCase.TaskListener() {
        override fun onReset() {

        }

        // A fresh empty result replaces the previous run's values; the listener gets a separate
        // empty instance along with PING_RUNNING.
        override fun onStart(taskId: String) {
            speedTestRepository.setTaskState(TaskStore())

            listener?.onStateChanged(SpeedTestState.PING_RUNNING, TaskStore())
        }

        override fun onStop(taskId: String) {
            // With no stored state there is nothing to flag, so a stop is not reported; otherwise
            // the current state is marked with an error and sent with the stored result.
            val state = speedTestRepository.getTaskRunner()
            if (state == null) {
                return
            }
            state.setError(true)
            listener?.onStateChanged(state, speedTestRepository.getTaskState())
        }

        // If the task ends during download, the loop steps through nextState with a 500 ms pause
        // per step, blocking this thread: DOWNLOAD_RUNNING gives UPLOAD_PREPARING, then
        // UPLOAD_STARTED, then UPLOAD_RUNNING, which is three notifications and about 1.5 s.
        override fun onTaskFinished(id: String, result: String?) {
            var speedTestState = speedTestRepository.getTaskRunner()

            if (speedTestState == SpeedTestState.DOWNLOAD_RUNNING) {
                while (speedTestState !== SpeedTestState.UPLOAD_RUNNING) {
                    speedTestState = nextState()
                    speedTestRepository.setTaskRunner(speedTestState)
                    Thread.sleep(500)
                    listener?.onStateChanged(speedTestState, speedTestRepository.getTaskState())
                }
            }

            // The final result is reported before the store is cleared, so the listener sees the
            // accumulated values; afterwards the result is empty and the state stays COMPLETED.
            listener?.onStateChanged(SpeedTestState.COMPLETED, speedTestRepository.getTaskState())

            speedTestRepository.setTaskState(TaskStore())
            speedTestRepository.setTaskRunner(SpeedTestState.COMPLETED)
        }

        override fun onJobComplete(id: String, jobId: String, result: String?) {
            // Only the upload speed job's completion changes state, and the listener hears of it
            // before the stored state is updated.
            if (jobId == VideoTestType.UPLOAD_SPEED.name) {
                listener?.onStateChanged(SpeedTestState.UPLOAD_FINISHED, speedTestRepository.getTaskState())
                speedTestRepository.setTaskRunner(SpeedTestState.UPLOAD_FINISHED)
            }
        }

        /**
         * Maps a job's JSON result into the current speed test result and advances the test state.
         */
        override fun onJobResult(id: String, jobId: String, result: String?) {
            // A null result is ignored entirely, with no state change or notification.
            result?.let {
                var data: JobResult? = null;

                sdkResultMapper.let {

                    // A job id with no matching type, or a mapper that throws, leaves data null,
                    // and that null is still passed to the result mapper below.
                    val videoTestType = VideoTestType.fromJobId(jobId);
                    val json = JSONObject(result)

                    if (videoTestType != null) {
                        try {
                            data = when (videoTestType) {
                                VideoTestType.CORE -> it.coreMapper.map(json)
                                VideoTestType.DAILY -> it.dailyMapper.map(json)
                                VideoTestType.DOWNLOAD_SPEED -> it.downloadSpeedMapper.map(json)
                                VideoTestType.LATENCY -> it.latencyMapper.map(json)
                                VideoTestType.PUBLIC_IP -> it.publicIpMapper.map(json)
                                VideoTestType.UDP -> it.udpMapper.map(json)
                                VideoTestType.UDP_PLUS -> it.udpPlusMapper.map(json)
                                VideoTestType.UPLOAD_SPEED -> it.uploadSpeedMapper.map(json)
                                VideoTestType.NEW_VIDEO -> it.videoMapper.map(json)
                                VideoTestType.VIDEO -> it.videoMapper.map(json)
                                VideoTestType.REFLECTION -> it.reflectionMapper.map(json)
                                VideoTestType.TRACEROUTE -> it.tracerouteMapper.map(json)
                                VideoTestType.SCHEDULER_INFO -> it.schedulerInfoMapper.map(json)
                                else -> null
                            }
                        } catch (ex: Exception){
                            // a result that cannot be mapped is treated as missing
                        }

                    } else {
                        data = null;
                    }
                }

                // The state comes from the job id alone, whether or not the data could be mapped.
                val speedTestState = speedTestStateMapper.mapToState(jobId)
                val speedTestResult = speedTestResultMapper.map(data, speedTestRepository.getTaskState())

                var newTaskState = speedTestState

                // The first download job after ping, or with no stored state, is reported as
                // DOWNLOAD_PREPARING, and later ones as DOWNLOAD_RUNNING. An upload job advances
                // from the stored state instead: a stored DOWNLOAD_RUNNING gives UPLOAD_PREPARING.
                when (newTaskState) {
                    SpeedTestState.DOWNLOAD_RUNNING -> {
                        when (speedTestRepository.getTaskRunner()) {
                            SpeedTestState.PING_RUNNING, null -> newTaskState = SpeedTestState.DOWNLOAD_PREPARING
                            else -> {
                                newTaskState = SpeedTestState.DOWNLOAD_RUNNING
                            }
                        }
                    }

                    SpeedTestState.UPLOAD_RUNNING -> {
                        newTaskState = nextState()

                    }

                    else -> {
                    }
                }

                // Both values are stored even when the state is null, which clears the stored
                // state, but only non-null states reach the listener.
                speedTestRepository.setTaskState(speedTestResult)
                speedTestRepository.setTaskRunner(newTaskState)

                if (newTaskState != null) {
                    listener?.onStateChanged(newTaskState , speedTestResult)
                }
            }
        }

        override fun onJobError(id: String, jobId: String, error: String) {
            // A failed SEND_RESULTS job is treated as the end of the task, so the listener still
            // receives COMPLETED; all other job errors are ignored.
            if (jobId == "SEND_RESULTS") {
                onTaskFinished(id, "")
            }
        }
    }

    /**
     * The listener is attached before bindService is called; unbind undoes these steps in reverse
     * order.
     */
    override fun bind(context: Context) {
        taskUseCase.connect()
        taskUseCase.bind()
        taskUseCase.listener = taskListener
        taskUseCase.bindService()
    }

    override fun setListener(listener: SpeedTestApi.StateListener?) {
        this.listener = listener
    }

    override fun unbind(context: Context) {
        taskUseCase.listener = null
        taskUseCase.stopService()
        taskUseCase.unbind()
        taskUseCase.disconnect()
    }

    /**
     * Any other stored state, including null and UPLOAD_STARTED, yields UPLOAD_RUNNING.
     */
    fun nextState(): SpeedTestState {
        return when (speedTestRepository.getTaskRunner()) {
            SpeedTestState.UPLOAD_PREPARING -> SpeedTestState.UPLOAD_STARTED
            SpeedTestState.DOWNLOAD_PREPARING -> SpeedTestState.DOWNLOAD_RUNNING
            SpeedTestState.DOWNLOAD_RUNNING -> SpeedTestState.UPLOAD_PREPARING
            else -> SpeedTestState.UPLOAD_RUNNING
        }
    }

    /**
     * The stored state is cleared only when no task is running, so a run in progress keeps its
     * state; the method returns true whether or not the task actually starts.
     */
    override fun start(): Boolean {

        if (!speedTestRepository.hasRunningTasks()) {
            speedTestRepository.setTaskRunner(null)
        }

        taskUseCase.startTask("manual", TaskSchedule.PERIODIC, "")

        return true
    }
}
