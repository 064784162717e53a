/*
 * Keeps scheduled and currently running tasks in two tables of a shared Database, and keeps the
 * last intensive run time in a key-value store. Each database operation locks the Database object.
 * Public methods often call one another under that lock, which works because JVM monitors are
 * reentrant. Construction creates the running-tasks table and moves any scheduled task still
 * marked STARTED back to WAITING_FOR_TRIGGERS. Writes to the scheduled table first delete rows
 * with the same name, so inserts replace by name. Updates instead look up the row by name and
 * reuse its id.
 */
package app.tasks.data

import app.database.Database
import app.database.DatabaseTable
import app.database.TaskTableRow
import app.keyvalue.KeyValueRepository
import app.mapper.Mapper2
import windowing.RateLimitWindow
import app.tasks.Task
import app.tasks.TaskState
import app.tasks.Trigger

class TaskRepositoryImpl(
    private val dataSource: Database,
    private val taskMapper: Mapper2<TaskTableRow, Task>,
    private val currentlyRunningTasksTable: DatabaseTable<TaskTableRow>,
    private val scheduledTasksTable: DatabaseTable<TaskTableRow>,
    private val keyValueRepository: KeyValueRepository,
) : TaskRepository {

    init {
        // Table creation and the restart of stale STARTED rows run under one lock, so no other
        // call on this Database interleaves with startup.
        synchronized(dataSource) {
            dataSource.createTable(currentlyRunningTasksTable)
            rescheduleStartedTasks()
        }
    }

    override fun countTasksWithTrigger(trigger: Trigger): Int {
        synchronized(dataSource) {
            var count = 0
            // A task is counted once in each list where it appears. Event-based scheduled tasks
            // are left out, and running tasks are included whatever their schedule.
            count += countMatchingTriggers(getRunningTasks(), trigger)
            count += countMatchingTriggers(getNonEventBasedTasks(), trigger)
            return count
        }
    }

    /**
     * Deletes the scheduled rows with the task's name and returns the number removed.
     */
    override fun deleteTasksByName(task: Task): Int {
        return synchronized(dataSource) {
            dataSource.deleteWhere(scheduledTasksTable, "name", listOf(task.name))
        }
    }

    override fun getRunningTasks(): List<Task> =
        synchronized(dataSource) {
            val taskRows = dataSource.selectAll(currentlyRunningTasksTable)
            return taskRows.map { taskRow ->
                taskMapper.fromRow(taskRow)
            }
        }

    /**
     * Returns 0 when no time has been stored yet. This call does not take the database lock.
     */
    override fun getLastIntensiveTaskRunTime(): Long {
        return keyValueRepository.getLong(
            "last_intensive_task_run_time",
            0L
        )
    }

    override fun isScheduledTask(task: Task): Boolean = isTaskInTable(task, scheduledTasksTable)

    override fun insertScheduledTask(task: Task): Long =
        synchronized(dataSource) {
            // The delete runs before validate(), so if validation throws, the earlier rows with
            // this name are already removed and nothing is inserted.
            deleteTasksByName(task)
            task.validate()
            val taskRow = taskMapper.toRow(task)
            val values = scheduledTasksTable.toContentValues(taskRow)
            return dataSource.insert(scheduledTasksTable, values)
        }

    override fun deleteRunningTask(task: Task): Int =
        synchronized(dataSource) {
            return dataSource.deleteWhere(currentlyRunningTasksTable, "name", listOf(task.name))
        }

    /**
     * Goes through the update path. When a row with the same name exists, the given task is
     * written back under that row's id with rescheduleForTriggers false. Otherwise the input task
     * is returned unchanged and nothing is stored, so the result is never null.
     */
    override fun findTaskByName(task: Task): Task? = updateTaskIfPresent(task, rescheduleForTriggers = false)

    override fun getTaskPriority(task: Task): Int =
        synchronized(dataSource) {
            // The lookup is by id, not by name. A missing row yields -1.
            val taskRow = dataSource.findById(scheduledTasksTable, task.id)
            return taskRow?.currentExecuteCount ?: -1
        }

    override fun getEventBasedTasks(): List<Task> =
        synchronized(dataSource) {
            val taskRows = dataSource.selectWhere(
                scheduledTasksTable,
                listOf("schedule_type"),
                listOf(RateLimitWindow.EVENT_BASED.name)
            )
            return taskRows.map { taskRow ->
                taskMapper.fromRow(taskRow)
            }
        }

    override fun getNonEventBasedTasks(): List<Task> =
        synchronized(dataSource) {
            // Every scheduled row is mapped, and only then is the event-based type filtered out in
            // memory. getEventBasedTasks filters in the query instead.
            val taskRows = dataSource.selectAll(scheduledTasksTable).map {
                taskMapper.fromRow(it)
            }
            return taskRows.filter { task ->
                task.schedule.scheduleType != RateLimitWindow.EVENT_BASED
            }
        }

    override fun markTaskStarted(task: Task): Long =
        synchronized(dataSource) {
            task.validate()
            // Only the copy is marked STARTED, and it goes into the running table. The scheduled
            // row is neither changed nor removed, and existing running rows with the same name are
            // not deleted first.
            val startedTask = task.copy(state = TaskState.STARTED)
            val taskRow = taskMapper.toRow(startedTask)
            val values = currentlyRunningTasksTable.toContentValues(taskRow)
            return dataSource.insert(currentlyRunningTasksTable, values)
        }

    override fun getTaskByName(name: String): Task? =
        synchronized(dataSource) {
            // Scans all scheduled rows and returns the first whose name matches, or null.
            val taskRow = dataSource.selectAll(scheduledTasksTable).firstOrNull { it.name == name }
            return taskRow?.let { taskMapper.fromRow(it) }
        }

    override fun getAllTasks(): List<Task> =
        synchronized(dataSource) {
            val taskRows = dataSource.selectAll(scheduledTasksTable)
            return taskRows.map { taskMapper.fromRow(it) }
        }

    override fun isRunningTask(task: Task): Boolean = isTaskInTable(task, currentlyRunningTasksTable)

    override fun setLastIntensiveTaskRunTime(time: Long) {
        keyValueRepository.putLong(
            "last_intensive_task_run_time",
            time
        )
    }

    override fun insertTask(task: Task): Long =
        synchronized(dataSource) {
            // Same replace-by-name insert as insertScheduledTask, but the task is not validated.
            deleteTasksByName(task)
            val taskRow = taskMapper.toRow(task)
            val values = scheduledTasksTable.toContentValues(taskRow)
            return dataSource.insert(scheduledTasksTable, values)
        }

    override fun rescheduleTask(task: Task): Task? = updateTaskIfPresent(task, rescheduleForTriggers = true)

    /**
     * If several rows share the name, only the first returned is used.
     */
    fun findExistingTaskByName(task: Task): Task? =
        synchronized(dataSource) {
            val taskRows = dataSource.selectWhere(
                scheduledTasksTable,
                listOf("name"),
                listOf(task.name)
            )
            return if (taskRows.isEmpty()) {
                null
            } else {
                taskMapper.fromRow(taskRows.first())
            }
        }

    fun countMatchingTriggers(tasks: List<Task>, trigger: Trigger): Int =
        synchronized(dataSource) {
            var count = 0
            // One task adds up to 2: one if the trigger is among its execute triggers, and one
            // more if it is also among its interruption triggers. Three tasks with the trigger in
            // both lists give 6.
            tasks.forEach { task ->
                if (task.executeTriggers.contains(trigger)) {
                    count++
                }
                if (task.interruptionTriggers.contains(trigger)) {
                    count++
                }
            }
            return count
        }

    fun isTaskInTable(task: Task, table: DatabaseTable<TaskTableRow>): Boolean =
        synchronized(dataSource) {
            val tasks = dataSource.selectAll(table)
            // Matching is by name only, so a row with a different id or state still counts as
            // present.
            val taskInTable = tasks.any { taskRow ->
                (taskRow.name == task.name)
            }
            task.validate()
            table.release()
            return taskInTable
        }

    // Puts scheduled tasks left in the started state back to waiting for triggers
    fun rescheduleStartedTasks() {
        val taskRows = dataSource.selectWhere(
            scheduledTasksTable,
            listOf("state"),
            listOf(TaskState.STARTED.name)
        )
        taskRows.forEach { taskRow ->
            val reScheduledRow = taskRow.copy(state = TaskState.WAITING_FOR_TRIGGERS.name)
            val updatedRow = scheduledTasksTable.toContentValues(reScheduledRow)
            dataSource.update(scheduledTasksTable, updatedRow, reScheduledRow.id)
        }
    }

    fun updateTaskIfPresent(
        task: Task,
        rescheduleForTriggers: Boolean,
    ): Task {
        // The update is keyed on the id of the row found by name.
        var taskToReturn = task
        // The lookup and the update happen under one lock, so the id found by name is still the
        // row being updated.
        synchronized(dataSource) {
            val existingTask = findExistingTaskByName(task)
            if (existingTask != null) {
                // The stored id replaces whatever id the caller's task carried, and the flag
                // records whether this came from rescheduleTask or findTaskByName.
                taskToReturn = task.copy(
                    id = existingTask.id,
                    rescheduleForTriggers = rescheduleForTriggers
                )
                val taskRow = taskMapper.toRow(taskToReturn)
                val values = scheduledTasksTable.toContentValues(taskRow)
                dataSource.update(scheduledTasksTable, values, taskRow.id)
            }
        }
        return taskToReturn
    }
}
