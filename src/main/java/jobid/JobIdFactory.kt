package jobid

import java.util.concurrent.atomic.AtomicLong

/**
 * Ids for job results, unique within the process and increasing with time.
 */
class JobIdFactory {
    private val last = AtomicLong(0)

    fun newId(): Long {
        val now = System.currentTimeMillis()
        return last.updateAndGet { if (now > it) now else it + 1 }
    }
}
