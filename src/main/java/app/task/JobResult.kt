package app.task

import results.ResultFields

/**
 * What a job measured. The runner stamps the task that produced it before it is stored; the
 * payload is the result's fields as JSON.
 */
abstract class JobResult {
    var ownerTaskId: Long = -1
    var ownerTaskName: String = ""

    /**
     * The stored row's id, -1 until the result is read back from storage.
     */
    var storedId: Long = -1

    abstract fun name(): String

    abstract fun timestamp(): Long

    open fun payload(): String? = ResultFields.toJson(this).toString()
}
