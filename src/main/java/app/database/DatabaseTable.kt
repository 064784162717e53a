package app.database

import android.content.ContentValues
import android.database.Cursor

/**
 * One table of the engine's database: its name, columns and row conversion.
 */
abstract class DatabaseTable<T>(private val name: String) {

    /**
     * Column definitions after the id column, e.g. "name TEXT".
     */
    abstract val columns: List<String>

    fun tableName(): String = name

    fun createSql(): String =
        "CREATE TABLE IF NOT EXISTS $name (id INTEGER PRIMARY KEY AUTOINCREMENT, ${columns.joinToString()})"

    abstract fun readRow(cursor: Cursor): T

    abstract fun toContentValues(row: T): ContentValues

    fun readId(columnName: String, cursor: Cursor): Long = cursor.getLong(cursor.getColumnIndexOrThrow(columnName))

    fun readString(columnName: String, cursor: Cursor): String? = cursor.getString(cursor.getColumnIndexOrThrow(columnName))

    /**
     * Tables hold no resources of their own; cursors are closed where they are read.
     */
    fun release() {}

    protected fun Cursor.long(column: String) = getLong(getColumnIndexOrThrow(column))
    protected fun Cursor.int(column: String) = getInt(getColumnIndexOrThrow(column))
    protected fun Cursor.string(column: String): String = getString(getColumnIndexOrThrow(column)) ?: ""
    protected fun Cursor.bool(column: String) = getInt(getColumnIndexOrThrow(column)) != 0
}
