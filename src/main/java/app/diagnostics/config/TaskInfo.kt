/*
 * Holds identifying and run-history data for a single task as a value.
 */
package app.diagnostics.config

data class TaskInfo(
        val id: Long,
        val type: String,
        val name: String,
        val executionTime: Long,
        val runCount: Int
)
