/*
 * Pairs one string key with one string value, compared by value.
 */
package app.database

data class KeyValueTableRow(
    val key: String,
    val value: String,
)
