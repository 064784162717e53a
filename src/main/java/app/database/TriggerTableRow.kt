/*
 * Immutable row of an id and a name, compared by value.
 */
package app.database

data class TriggerTableRow(
    val id: Long,
    val name: String,
)
