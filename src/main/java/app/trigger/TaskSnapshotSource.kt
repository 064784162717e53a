/*
 * Builds one list of task records from three database tables in a fixed order: currently running
 * tasks, then scheduled tasks, then job results. Each group is mapped to TaskInfo, sorted on its
 * own with its comparator, and appended. Sorting therefore never mixes rows from different groups.
 */
package app.trigger

import app.database.Database
import app.database.JobResultTableRow
import app.database.TaskTableRow
import app.database.DatabaseTable
import app.diagnostics.config.TaskInfo
import app.tasks.data.ActiveTasks
import app.mapping.Mapper

class TaskSnapshotSource(
	private val dataSource: Database,
	private val taskMapper: Mapper<TaskTableRow, TaskInfo>,
	private val jobResultMapper: Mapper<JobResultTableRow, TaskInfo>,
	private val currentlyRunningTasksTable: DatabaseTable<TaskTableRow>,
	private val scheduledTasksTable: DatabaseTable<TaskTableRow>,
	private val jobResultsTable: DatabaseTable<JobResultTableRow>
) : ActiveTasks {

	override fun getTaskSnapshot(): List<TaskInfo> {
		return mutableListOf<TaskInfo>().apply {
			dataSource.query(currentlyRunningTasksTable, null, emptyList(), emptyList())
				.map(taskMapper::map)
				.map {
					// Running and scheduled rows are retagged with a type string naming their
					// group, while job results keep whatever type their mapper gives.
					it.copy(type = "currently_running_tasks")
				}
				.sortedWith(RunningTasksComparator())
				.run { addAll(this) }

			dataSource.select(scheduledTasksTable)
				.map(taskMapper::map)
				.map {
					it.copy(type = "scheduled_tasks")
				}
				.sortedWith(ScheduledTasksComparator())
				.run { addAll(this) }

			dataSource.select(jobResultsTable)
				.map(jobResultMapper::map)
				.sortedWith(JobResultsComparator())
				.run { addAll(this) }
		}
	}

}
