package app.database

import android.content.ContentValues

/**
 * Row storage for the task engine's tables. The select/delete forms used by the repositories
 * are the same queries as the column-based ones.
 */
interface Database {
    fun queryIds(databaseTable: DatabaseTable<*>, projection: String, selection: List<String>, selectionArgs: List<String>): List<Long>

    fun insert(databaseTable: DatabaseTable<*>, contentValues: ContentValues): Long

    fun trimOldRows(databaseTable: DatabaseTable<*>, olderThanMillis: Long): Int

    fun update(databaseTable: DatabaseTable<*>, contentValues: ContentValues, rowId: Long): Long

    fun <T> findById(databaseTable: DatabaseTable<T>, id: Long): T?

    fun <T> findByColumns(databaseTable: DatabaseTable<T>, columnNames: List<String>, columnValues: List<String>): List<T>

    fun deleteByIds(databaseTable: DatabaseTable<*>, ids: List<Long>): Int

    fun <T> queryByColumns(databaseTable: DatabaseTable<T>, columns: Array<String>?, columnNames: List<String>, columnValues: List<String>): List<T>

    fun deleteByColumn(databaseTable: DatabaseTable<*>, columnName: String, names: List<String>): Int

    fun getColumnValues(databaseTable: DatabaseTable<*>, columnName: String): List<String>

    fun deleteAll(databaseTable: DatabaseTable<*>): Int

    /**
     * The tables are created by the provider that stores them.
     */
    fun createTable(databaseTable: DatabaseTable<*>) {}

    fun <T> selectAll(table: DatabaseTable<T>): List<T> = findByColumns(table, emptyList(), emptyList())

    fun <T> select(table: DatabaseTable<T>): List<T> = selectAll(table)

    fun <T> selectWhere(table: DatabaseTable<T>, whereColumns: List<String>, whereArgs: List<String>): List<T> =
        findByColumns(table, whereColumns, whereArgs)

    fun <T> query(table: DatabaseTable<T>, columns: Array<String>?, whereColumns: List<String>, whereArgs: List<String>): List<T> =
        queryByColumns(table, columns, whereColumns, whereArgs)

    fun selectLongColumn(table: DatabaseTable<*>, columnName: String, whereColumns: List<String>, whereArgs: List<String>): List<Long> =
        queryIds(table, columnName, whereColumns, whereArgs)

    fun selectStrings(table: DatabaseTable<*>, columnName: String): List<String> = getColumnValues(table, columnName)

    fun deleteWhere(table: DatabaseTable<*>, columnName: String, values: List<String>): Int =
        deleteByColumn(table, columnName, values)

    fun deleteOlderThan(table: DatabaseTable<*>, olderThanMillis: Long): Int = trimOldRows(table, olderThanMillis)
}
