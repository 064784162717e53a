package app.tasks.data

import app.tasks.Task
import app.tasks.Trigger

interface TaskRepository {
    fun countTasksWithTrigger(trigger: Trigger): Int
    fun deleteTasksByName(task: Task): Int
    fun getRunningTasks(): List<Task>
    fun getLastIntensiveTaskRunTime(): Long
    fun isScheduledTask(task: Task): Boolean
    fun insertScheduledTask(task: Task): Long
    fun deleteRunningTask(task: Task): Int
    fun findTaskByName(task: Task): Task?
    fun getTaskPriority(task: Task): Int
    fun getEventBasedTasks(): List<Task>
    fun getNonEventBasedTasks(): List<Task>
    fun markTaskStarted(task: Task): Long
    fun getTaskByName(name: String): Task?
    fun getAllTasks(): List<Task>
    fun isRunningTask(task: Task): Boolean
    fun setLastIntensiveTaskRunTime(time: Long)
    fun insertTask(task: Task): Long
    fun rescheduleTask(task: Task): Task?

    fun isTaskRunning(task: Task): Boolean = isRunningTask(task)

    fun allTasks(): List<Task> = getAllTasks()
}
