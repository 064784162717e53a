package app.job

import android.os.DeadObjectException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import remote.JobListener
import time.DateTimeRepository

/**
 * What the speed-test service tells its bound listeners when one of them has gone away.
 */
@RunWith(RobolectricTestRunner::class)
class JobStatusNotifierTest {

    @Test
    fun aListenerWhoseProcessDiedIsDroppedAndTheOthersHearOfTheNextJobs() {
        val started = mutableListOf<String>()
        val notifier = JobStatusNotifier(DateTimeRepository())
        notifier.addListener2(Listener(false, started))
        notifier.addListener2(Listener(true, started))

        notifier.onStarted("first")
        notifier.onStarted("second")

        assertEquals(listOf("second"), started)
    }

    private class Listener(private val alive: Boolean, private val started: MutableList<String>) : JobListener.Stub() {
        override fun isBinderAlive() = alive
        override fun onStart(taskId: String) {
            if (!alive) throw DeadObjectException()
            started.add(taskId)
        }
        override fun onError(taskId: String, jobId: String, error: String) {}
        override fun onResult(taskId: String, jobId: String, result: String) {}
        override fun onComplete(taskId: String, jobId: String, result: String) {}
        override fun onProgress(taskId: String, result: String) {}
        override fun onCancelled(taskId: String) {}
    }
}
