/*
 * Immutable row value; instances with equal fields compare equal.
 */
package app.database

data class JobResultTableRow(
    val id: Long,
    val taskId: Long,
    val taskName: String,
    val type: String,
    val timeInMillis: Long,
    val data: String,
)
