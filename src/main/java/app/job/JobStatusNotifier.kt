/*
 * Fans job lifecycle callbacks out to registered remote JobListener instances, serving both as the
 * binder stub that clients register through and as the TaskCallback the job reports to. Every
 * event goes through dispatchToListeners, which holds the listener list's monitor, the same lock
 * that add and remove take. Success results are filtered: a payload equal to the last one sent, or
 * one arriving within TIME_BACK_OFF milliseconds of the last send, is dropped. onStarted clears
 * that filter state, so a new job's first result is not compared with the previous job's.
 */
package app.job

import android.os.DeadObjectException
import app.task.JobResult
import app.task.TaskCallback
import java.util.concurrent.CopyOnWriteArrayList
import remote.JobListener
import remote.JobStatusInterface
import time.DateTimeRepository

internal class JobStatusNotifier(private val dateTimeRepository: DateTimeRepository) : JobStatusInterface.Stub(),
    TaskCallback<JobResult> {
    override fun addListener2(callback: JobListener?) {
        synchronized(listeners) {
            if (callback != null) {
                // Duplicates are skipped, so a listener registered twice still gets each event
                // once.
                if (!listeners.contains(callback))
                    listeners.add(callback)
            }
        }
    }

    override fun onError(taskId: String, jobId: String, error: String) {
        dispatchToListeners {
                for (callback in listeners)
                    callback?.onError(taskId, jobId, error)
        }
    }

    override fun removeListener(callback: JobListener?) {
        synchronized(listeners, {
            listeners.remove(callback)
        })
    }
    override fun onSuccess(taskId: String, jobId: String, result: JobResult) {
        val message: String? = result.payload()
        // A payload equal to the last one sent, null included, is dropped without moving the
        // timer.
        if (message == lastResult)
            return
         // Example: if the last send was at 1000 ms, a new payload at 1030 gives backOff 1050,
         // which is still ahead of now, so it is dropped; at 1060 it is sent.
         val backOff = lastUpdateTime + TIME_BACK_OFF
        if (backOff > System.currentTimeMillis())
            return
        lastUpdateTime = System.currentTimeMillis()
        lastResult = message
        dispatchToListeners {
                for (listener in listeners)
                    listener?.onResult(taskId, jobId, message)
        }
    }

    /**
     * Callback representing the start of the job.
     *
     * @param jobId The id of the job.
     */
    override fun onStarted(jobId: String) {
        resetData()
        dispatchToListeners {
                for (listener in listeners)
                    listener?.onStart(jobId)
        }
    }

    override fun onComplete(taskId: String, jobId: String, result: JobResult?) {
        dispatchToListeners {
                for (callback in listeners)
                    // A null result reaches listeners as an empty payload string.
                    callback?.onComplete(taskId, jobId, result?.payload() ?: "")
        }
    }

    override fun onProgress(id: String, result: JobResult) {
        dispatchToListeners {
                for (callback in listeners)
                    // The id argument is not forwarded; listeners get only the result's name and
                    // payload.
                    callback?.onProgress(result.name(), result.payload())
        }
    }

    override fun onCancelled(jobId: String) {
        dispatchToListeners {
                for (listener in listeners)
                    listener?.onCancelled(jobId)
        }
    }

    private fun resetData()
    {
        lastResult = ""
        lastUpdateTime = 0
    }
    /**
     * Runs under the list lock so add and remove cannot interleave with a dispatch; a
     * DeadObjectException ends the rest of that dispatch and drops the listeners whose process
     * has died, so later dispatches reach the others.
     */
    private fun dispatchToListeners(block: () -> Unit) {
        synchronized(listeners) {
            try {
                block()
            } catch (e: DeadObjectException) {
                listeners.removeAll { it?.asBinder()?.isBinderAlive == false }
            }
        }
    }

 private val listeners: CopyOnWriteArrayList<JobListener?> = CopyOnWriteArrayList<JobListener?>()
    /**
     * Wall-clock time in ms of the last dispatched success; 0 means none since the last reset.
     */
    var lastUpdateTime = 0L
    private var lastResult: String? = ""

    companion object {
        /**
         * Minimum gap in milliseconds between two dispatched success results.
         */
        private const val TIME_BACK_OFF = 50
    }

}
