/*
 * Stores job results in one table and reads them back, with every call holding the monitor of the
 * shared Database object so only one of these operations touches it at a time. Writes go from
 * JobResult through the mapper to a table row, then to content values. Reads either return raw
 * columns or map rows back to JobResult.
 */
package app.tasks.data

import app.database.Database
import app.database.DatabaseTable
import app.database.JobResultTableRow
import app.mapper.Mapper2
import app.task.JobResult
import time.DateTimeRepository

class JobResultsRepositoryImpl(
    private val dataSource: Database,
    private val mapper: Mapper2<JobResultTableRow, JobResult>,
    private val jobResultsTasksTable: DatabaseTable<JobResultTableRow>,
    private val dateTimeRepository: DateTimeRepository
) : JobResultsRepository {

    /**
     * Returns the task_id column of every row whose task_name equals the given name. A task with
     * several stored results contributes one id per row.
     */
    override fun findTaskIdsByName(taskName: String): List<Long> {
        synchronized(dataSource) {
            return dataSource.selectLongColumn(
                table = jobResultsTasksTable,
                columnName = "task_id",
                whereColumns = listOf("task_name"),
                whereArgs = listOf(taskName)
            )
        }
    }

    /**
     * True if at least one row matches both the id and the name.
     */
    override fun hasTaskResult(taskId: Long, taskName: String): Boolean =
        synchronized(dataSource) {
            return dataSource.selectWhere(
                jobResultsTasksTable,
                whereColumns = listOf("task_id", "task_name"),
                whereArgs = listOf(taskId.toString(), taskName)
            ).isNotEmpty()
        }

    override fun deleteResults(resultIds: List<Long>): Int =
        synchronized(dataSource) {
            return dataSource.deleteByIds(jobResultsTasksTable, resultIds)
        }

    override fun insertResult(result: JobResult): Long =
        synchronized(dataSource) {
            // The mapper may produce no row for a result. That case returns -1 without inserting
            // anything.
            val jobResultTableRow = mapper.toRow(result) ?: return -1
            val jobResultsValues = jobResultsTasksTable.toContentValues(jobResultTableRow)
            dataSource.insert(jobResultsTasksTable, jobResultsValues)
        }

    override fun getTaskNames(): List<String> =
        synchronized(dataSource) {
            dataSource.selectStrings(
                jobResultsTasksTable,
                "task_name"
            )
        }

    override fun getResultsByTaskIds(taskIds: List<Long>): List<JobResult> =
        synchronized(dataSource) {
            val rows = dataSource.selectWhere(
                jobResultsTasksTable,
                whereColumns = taskIds.map { "task_id" },
                whereArgs = taskIds.map { it.toString() }
            )
            // Rows the mapper cannot turn back into a JobResult are dropped rather than failing
            // the whole read.
            return rows.mapNotNull { mapper.fromRow(it) }
        }

    override fun deleteResultsOlderThan(olderThanMillis: Long): Int =
        synchronized(dataSource) {
            // The cutoff is an absolute timestamp: with a current time of 10000 and
            // olderThanMillis 3000, the threshold passed on is 7000.
            val threshold = dateTimeRepository.getCurrentUnixEpochTimestamp() - olderThanMillis
            return dataSource.deleteOlderThan(
                jobResultsTasksTable,
                threshold
            )
        }
}
