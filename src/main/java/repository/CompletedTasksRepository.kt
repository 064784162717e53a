package repository

import android.content.SharedPreferences

/**
 * Names of one-off tasks that have finished and must not run again.
 */
class CompletedTasksRepository(private val preferences: SharedPreferences) {
    fun isTaskCompleted(name: String): Boolean = preferences.getBoolean("completed_task_$name", false)

    fun setTaskCompleted(name: String) {
        preferences.edit().putBoolean("completed_task_$name", true).apply()
    }
}
