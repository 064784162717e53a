/*
 * Holds one row as an immutable id and name pair, compared by value.
 */
package app.database

data class BroadcastReceiverTableRow(
    val id: Long,
    val name: String,
)
