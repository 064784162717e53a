package app.keyvalue

import app.database.Database
import app.database.KeyValueTable
import app.database.KeyValueTableRow

/**
 * Long values kept as strings in the key-value table.
 */
class KeyValueRepository(private val dataSource: Database, private val table: KeyValueTable) {

    fun getLong(key: String, default: Long): Long = synchronized(dataSource) {
        dataSource.findByColumns(table, listOf("key"), listOf(key)).firstOrNull()?.value?.toLongOrNull() ?: default
    }

    fun putLong(key: String, value: Long) {
        synchronized(dataSource) {
            dataSource.insert(table, table.toContentValues(KeyValueTableRow(key, value.toString())))
        }
    }
}
