package app.model

import app.task.RemoteResultCallback

/**
 * Hands the results of a video test, whether played here or by the video service, to the job
 * that waits for them.
 */
class VideoTestResultProcessor : RemoteResultCallback {
    @Volatile
    var listener: ResultListener? = null

    override fun onSuccess(result: TaskResult) {
        listener?.onTestComplete(result)
    }

    override fun onFailure(result: TaskResult) {
        listener?.onTestInterrupted(result)
    }

    override fun onCancelled() {}

    fun onUpdate(result: TaskResult) {
        listener?.onNewResultReceived(result)
    }

    interface ResultListener {
        fun onTestComplete(videoTestData: TaskResult)

        fun onTestInterrupted(videoTestData: TaskResult)

        fun onNewResultReceived(videoTestData: TaskResult)
    }
}
