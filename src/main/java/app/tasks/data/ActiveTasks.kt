package app.tasks.data

import app.diagnostics.config.TaskInfo

interface ActiveTasks {
    fun getTaskSnapshot(): List<TaskInfo>
}
