package app.model

import android.os.Handler
import events.EventSink
import network.HostResolver
import time.DateTimeRepository
import java.util.concurrent.Executor

/**
 * Runs one video playback test on the handler's thread: start() begins playback, the monitor
 * completes the test once the request's duration has played, and the listener hears the result.
 *
 * @param P the player type
 */
abstract class VideoTestRunner<P>(
    private val dateTimeRepository: DateTimeRepository,
    private val eventRecorder: EventSink,
    val handler: Handler,
    @JvmField val valueLookup: HostResolver,
    val executor: Executor
) {
    var testListener: TestListener? = null
    var videoResource: TaskRequest? = null
    val taskRequest: TaskRequest?
        get() = videoResource
    var videoId: String? = null
    var testStartTime = 0L
    var playerReadyTime = 0L
    var monitorStartTime = 0L
    val testState = TestState()

    /**
     * The video host's address, once resolved.
     */
    @JvmField
    @Volatile
    var currentValue: HostResolver.Result? = null

    val monitorRunnable: Runnable = object : Runnable {
        override fun run() {
            val request = taskRequest ?: return
            if (dateTimeRepository.elapsedRealtime() - monitorStartTime >= request.duration) {
                completeTest()
            } else {
                testListener?.onUpdate(result(request))
                handler.postDelayed(this, MONITOR_INTERVAL_MS)
            }
        }
    }

    abstract fun startPlayback()

    abstract fun stopPlayback(intentional: Boolean)

    fun start() {
        handler.post { startPlayback() }
    }

    fun stop() {
        handler.post { stopPlayback(true) }
    }

    fun logEvent(name: String) {
        val elapsed = if (testStartTime > 0) dateTimeRepository.elapsedRealtime() - testStartTime else 0
        eventRecorder.record(name, null, elapsed)
    }

    fun cleanUp() {
        handler.removeCallbacks(monitorRunnable)
    }

    /**
     * Reports the result once per test, then releases the player.
     */
    fun completeTest() {
        val request = taskRequest ?: return
        if (!testState.finish()) return
        cleanUp()
        logEvent("TEST_COMPLETE")
        testListener?.onSuccess(result(request))
        handler.post { stopPlayback(false) }
    }

    fun result(request: TaskRequest): TaskResult = TaskResult(request.platform).apply {
        ipAddress = currentValue?.ip ?: ""
        checkConnectivityResult = eventRecorder.result()
    }

    class TestState {
        @Volatile
        private var finished = false

        fun reset() {
            finished = false
        }

        /**
         * @return false when the test had already finished
         */
        @Synchronized
        fun finish(): Boolean = !finished.also { finished = true }
    }

    companion object {
        private const val MONITOR_INTERVAL_MS = 1000L
    }
}
