package usecase

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import app.job.SpeedTestService
import remote.JobListener
import remote.JobStatusInterface
import schedule.TaskSchedule

/**
 * Talks to the measurement service: binds to it, listens to its tasks through a JobListener and
 * asks it to run a task.
 */
class SdkTaskUseCase(private val context: Context) {

    abstract class TaskListener {
        abstract fun onReset()
        abstract fun onStart(taskId: String)
        abstract fun onStop(taskId: String)
        abstract fun onTaskFinished(id: String, result: String?)
        abstract fun onJobComplete(id: String, jobId: String, result: String?)
        abstract fun onJobResult(id: String, jobId: String, result: String?)
        abstract fun onJobError(id: String, jobId: String, error: String)
    }

    @Volatile
    var listener: TaskListener? = null

    private var jobListener: JobListener? = null
    private var connection: ServiceConnection? = null
    private var service: JobStatusInterface? = null

    /** Makes the callback that the service calls; a job id of "" marks the end of the task. */
    fun connect() {
        jobListener = object : JobListener.Stub() {
            override fun onError(taskId: String, jobId: String, error: String) {
                listener?.onJobError(taskId, jobId, error)
            }

            override fun onResult(taskId: String, jobId: String, result: String?) {
                listener?.onJobResult(taskId, jobId, result)
            }

            override fun onStart(taskId: String) {
                listener?.onStart(taskId)
            }

            override fun onComplete(taskId: String, jobId: String, result: String?) {
                if (jobId.isEmpty()) {
                    listener?.onTaskFinished(taskId, result)
                } else {
                    listener?.onJobComplete(taskId, jobId, result)
                }
            }

            override fun onProgress(taskId: String, result: String?) {
                // results arrive through onResult; progress carries nothing more for the app
            }

            override fun onCancelled(taskId: String) {
                listener?.onStop(taskId)
            }
        }
    }

    /** Makes the connection that registers the callback once the service is bound. */
    fun bind() {
        connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                service = JobStatusInterface.Stub.asInterface(binder)
                try {
                    service?.addListener2(jobListener)
                } catch (e: RemoteException) {
                    service = null
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                service = null
                listener?.onReset()
            }
        }
    }

    fun bindService() {
        connection?.let {
            context.bindService(Intent(context, SpeedTestService::class.java), it, Context.BIND_AUTO_CREATE)
        }
    }

    fun stopService() {
        try {
            service?.removeListener(jobListener)
        } catch (e: RemoteException) {
            // the service is gone already
        }
        context.stopService(Intent(context, SpeedTestService::class.java))
    }

    fun unbind() {
        connection?.let {
            try {
                context.unbindService(it)
            } catch (e: IllegalArgumentException) {
                // it was never bound
            }
        }
        connection = null
        service = null
    }

    fun disconnect() {
        jobListener = null
    }

    /** Asks the service to run the named task. */
    fun startTask(name: String, schedule: TaskSchedule, dataEndpoint: String) {
        context.startService(
            Intent(context, SpeedTestService::class.java)
                .putExtra(SpeedTestService.EXTRA_TASK, name)
                .putExtra(SpeedTestService.EXTRA_SCHEDULE, schedule.name)
                .putExtra(SpeedTestService.EXTRA_ENDPOINT, dataEndpoint)
        )
    }
}
