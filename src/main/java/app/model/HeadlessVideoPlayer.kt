package app.model

import android.os.HandlerThread

/**
 * Plays video tests without a screen and passes what they report to the result processor. One
 * instance keeps its handler thread across tests.
 */
class HeadlessVideoPlayer(
    val playerFactory: VideoPlayerFactory,
    private val resultProcessor: VideoTestResultProcessor
) : TestListener {
    var handlerThread: HandlerThread? = null
    var videoTestRunner: VideoTestRunner<*>? = null

    override fun onStart() {}

    override fun onReady() {}

    /**
     * A playback error ends the test: the player stops and the test counts as interrupted.
     */
    override fun onError(exception: Exception) {
        val runner = videoTestRunner ?: return
        val request = runner.taskRequest ?: return
        if (!runner.testState.finish()) return
        runner.logEvent("ERROR " + exception.message)
        runner.stop()
        resultProcessor.onFailure(runner.result(request))
    }

    override fun onUpdate(testResult: TaskResult) {
        resultProcessor.onUpdate(testResult)
    }

    override fun onSuccess(testResult: TaskResult) {
        resultProcessor.onSuccess(testResult)
    }

    override fun onComplete() {}

    override fun onStop() {}

    override fun onRetry() {}
}
