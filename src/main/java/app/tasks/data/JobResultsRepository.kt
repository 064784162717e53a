package app.tasks.data

import app.task.JobResult

interface JobResultsRepository {
    fun findTaskIdsByName(taskName: String): List<Long>
    fun hasTaskResult(taskId: Long, taskName: String): Boolean
    fun deleteResults(resultIds: List<Long>): Int
    fun insertResult(result: JobResult): Long
    fun getTaskNames(): List<String>
    fun getResultsByTaskIds(taskIds: List<Long>): List<JobResult>
    fun deleteResultsOlderThan(olderThanMillis: Long): Int

    fun hasPendingResults(taskName: String, taskId: Long): Boolean = hasTaskResult(taskId, taskName)
}
