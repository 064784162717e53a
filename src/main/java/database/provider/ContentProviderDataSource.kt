/*
 * Implements Database by sending each read, insert, update and delete for a table to a content
 * provider at the URI that sdkProviderUris gives for that table. Each operation goes through
 * executeTransaction, which acquires a provider client, runs a block with it and then closes or
 * releases it. Exceptions are reported to crashReporter and become null, which the callers turn
 * into 0, -1 or an empty list. Column reads go through queryCursor, which hands each row of a
 * DISTINCT projection to a callback, while whole-row reads go through queryByColumns and
 * databaseTable.readRow.
 */
package database.provider

import android.annotation.SuppressLint
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import app.database.Database
import app.device.DeviceSdk
import app.log.LogCallback
import app.crashreport.SdkProviderUris
import app.database.DatabaseTable
import android.content.ContentUris

/**
 * deviceSdk decides how a provider client is freed, and crashReporter receives the exceptions
 * caught in executeTransaction and queryByColumns.
 */
public class ContentProviderDataSource(
    val contentResolver: ContentResolver,
    val sdkProviderUris: SdkProviderUris,
    val deviceSdk: DeviceSdk,
    val crashReporter: LogCallback
) : Database {

    public override fun queryIds(
        databaseTable: DatabaseTable<*>,
        projection: String,
        selection: List<String>,
        selectionArgs: List<String>
    ): List<Long> {
        val ids = mutableListOf<Long>()
        // Because the projection is DISTINCT, each id appears once even if several rows share it.
        queryCursor(databaseTable, projection, selection, selectionArgs) { cursor ->
            ids += databaseTable.readId(projection, cursor)
        }
        return ids
    }

    public override fun insert(databaseTable: DatabaseTable<*>, contentValues: ContentValues): Long {
        val resultUri = sdkProviderUris.uriFor(databaseTable)
        val insertedUri = executeTransaction(contentResolver, resultUri) { client ->
            client?.insert(resultUri, contentValues)
        }
        // parseId reads the trailing number of the returned URI, so a URI ending in 12 gives 12;
        // no client or a failure gives -1.
        return insertedUri?.let { ContentUris.parseId(it) } ?: -1L
    }

    override fun trimOldRows(databaseTable: DatabaseTable<*>, olderThanMillis: Long): Int {
        val resultUri = sdkProviderUris.uriFor(databaseTable)
        // Only rows whose time_in_millis is strictly below the cutoff are removed, and the cutoff
        // is bound as a string argument.
        val deletedRows = executeTransaction(contentResolver, resultUri) { client ->
            client?.delete(resultUri, "time_in_millis<?", arrayOf(olderThanMillis.toString())) ?: 0
        }
        return deletedRows ?: 0
    }

    override fun update(databaseTable: DatabaseTable<*>, contentValues: ContentValues, rowId: Long): Long {
        val resultUri = sdkProviderUris.uriFor(databaseTable)
        // Despite its name, this holds the count of updated rows, converted to Long and 0 when
        // there is no client or the call fails.
        val deletedRows = executeTransaction(contentResolver, resultUri) { client ->
            client?.update(resultUri, contentValues, "id=?", arrayOf(rowId.toString()))?.toLong() ?: 0L
        }
        return deletedRows ?: 0L
    }

    public override fun <T> findById(databaseTable: DatabaseTable<T>, id: Long): T? {
        val resultUri = sdkProviderUris.uriFor(databaseTable)
        // A failed transaction or a missing client returns null, and the cursor is read inside
        // the block while the client is still open.
        return executeTransaction(contentResolver, resultUri) { client ->
            client?.query(resultUri, null, "id=?", arrayOf(id.toString()), null)?.use { c ->
                when {
                    c.moveToFirst() -> databaseTable.readRow(c)
                    else -> null
                }
            }
        }
    }

    public override fun <T> findByColumns(
        databaseTable: DatabaseTable<T>,
        columnNames: List<String>,
        columnValues: List<String>
    ): List<T> {
        // A null projection asks the provider for all columns, so readRow sees full rows.
        return queryByColumns(databaseTable, null, columnNames, columnValues)
    }

    public override fun deleteByIds(databaseTable: DatabaseTable<*>, ids: List<Long>): Int {
        // The early return also keeps buildInClause from reading items[0] of an empty list, which
        // would throw.
        if (ids.isEmpty()) return 0
        val resultUri = sdkProviderUris.uriFor(databaseTable)
        // For ids [3, 7] this gives "id IN (3, 7)", with the numbers written into the clause
        // rather than bound as arguments.
        val whereClause = buildInClause("id", ids)
        val deletedRows = executeTransaction(contentResolver, resultUri) { client ->
            client?.delete(resultUri, whereClause, null) ?: 0
        }
        return deletedRows ?: 0
    }

    override fun <T> queryByColumns(
        databaseTable: DatabaseTable<T>,
        columns: Array<String>?,
        columnNames: List<String>,
        columnValues: List<String>
    ): List<T> {
        val items = mutableListOf<T>()

        val resultUri = sdkProviderUris.uriFor(databaseTable)
        val selection = buildWhereClause(columnNames, columnValues)

        // Values bind to the ? placeholders in order, so the first value fills the first column's
        // placeholder.
        val selectionArgs = columnValues.toTypedArray()

        executeTransaction(contentResolver, resultUri) { client ->
            try {
                val cursor: Cursor? =
                    client?.query(resultUri, columns, selection, selectionArgs, "id")

                cursor?.use { c ->
                    if (!c.moveToFirst()) return@executeTransaction
                    do {
                        items.add(databaseTable.readRow(c))
                    } while (c.moveToNext())
                }
            } catch (e: Exception) {
                // A read failure is reported here, and any rows added before it are still
                // returned.
                crashReporter.onException("Exception when reading All items from ContentProviderDatabaseDataSource", e)
            }
        }
        return items
    }

    public override fun deleteByColumn(databaseTable: DatabaseTable<*>, columnName: String, names: List<String>): Int {
        if (names.isEmpty()) return 0
        val resultUri = sdkProviderUris.uriFor(databaseTable)
        // For names ["a", "b'c"] on column "tag" this gives "tag IN ('a', 'b''c')".
        val whereClause = buildInClause(columnName, names)
        val deletedRows = executeTransaction(contentResolver, resultUri) { client ->
            client?.delete(resultUri, whereClause, null) ?: 0
        }
        return deletedRows ?: 0
    }

    public override fun getColumnValues(
        databaseTable: DatabaseTable<*>,
        columnName: String
    ): List<String> {
        val set = mutableListOf<String>()
        // Empty selection lists make buildWhereClause return null, so every row of the table is
        // read and null values are skipped.
        queryCursor(databaseTable, columnName, emptyList(), emptyList()) { cursor ->
            val columnValue = databaseTable.readString(columnName, cursor)
            if (columnValue != null) set.add(columnValue)
        }
        return set
    }

    public override fun deleteAll(databaseTable: DatabaseTable<*>): Int {
        val resultUri = sdkProviderUris.uriFor(databaseTable)
        val deletedRows = executeTransaction(contentResolver, resultUri) { client ->
            client?.delete(resultUri, null, null) ?: 0
        }
        return deletedRows ?: 0
    }

    fun buildInClause(columnName: String, items: List<*>): String {
        // The first element's type decides quoting for the whole list.
        if (items[0] is String) {
            // String values are quoted, with embedded quotes doubled
            return items.joinToString(prefix = "$columnName IN (", postfix = ")") { item ->
                "'${item.toString().replace("'", "''")}'"
            }
        }
        return items.joinToString(prefix = "$columnName IN (", postfix = ")")
    }

    fun buildWhereClause(
        columnNames: List<String>,
        columnValues: List<String>
    ): String? {

        // Don't build where clause when either columns or values are empty
        if (columnNames.isEmpty() || columnValues.isEmpty()) return null

        // Different columns are combined with AND, a repeated single column with OR
        val compound = columnNames.any { item -> item != columnNames.first() }

        val whereClause = StringBuilder()
        // For ["type", "type"] this builds "type = ? OR type = ?"; for ["type", "name"] it builds
        // "type = ? AND name = ?".
        for (i in columnNames.indices) {
            whereClause.append("${columnNames[i]} = ?")
            if (i < columnNames.size - 1) {
                when {
                    compound -> whereClause.append(" AND ")
                    else -> whereClause.append(" OR ")
                }
            }
        }
        return whereClause.toString()
    }

    @SuppressLint("NewApi")
    fun <T> executeTransaction(resolver: ContentResolver, resultUri: Uri, function: (ContentProviderClient?) -> T?): T? {
        try {
            // acquireContentProviderClient returns null when no provider matches the URI, so the
            // block receives null and callers fall back to their defaults.
            val client: ContentProviderClient? = resolver.acquireContentProviderClient(resultUri)
            try {
                // The finally block frees the client before this result reaches the caller, so
                // anything read from a cursor must be consumed inside the block.
                return function(client)
            } finally {
                // Newer platforms close the client, older ones release it
                when {
                    deviceSdk.isAtLeastNougat() -> client?.close()
                    else -> client?.release()
                }
            }
        } catch (e: Exception) {
            // Failures from acquiring the client or from the block both end here, and the method
            // then returns null.
            crashReporter.onException("Exception when executing transaction in ContentProviderDataBaseSource", e)
        }

        return null
    }

    fun queryCursor(
        databaseTable: DatabaseTable<*>,
        projection: String,
        selection: List<String>,
        selectionArgs: List<String>,
        function: (Cursor) -> Unit
    ) : List<Long> {

        val ids = mutableListOf<Long>()

        val resultUri = sdkProviderUris.uriFor(databaseTable)
        // The column is wrapped as "DISTINCT column" in a one-element projection, so each value is
        // returned once per result.
        val projections = listOf("DISTINCT $projection").toTypedArray()

        val whereClause = buildWhereClause(selection, selectionArgs)
        val whereArgs = selectionArgs.toTypedArray()

        // Rows are sorted by id before the callback sees them.
        executeTransaction(contentResolver, resultUri) { client ->
            val cursor: Cursor? = client?.query(resultUri, projections, whereClause, whereArgs, "id")
            cursor?.use { c ->
                if (!c.moveToFirst()) return@executeTransaction

                do {
                    // The callback runs once per row, with the cursor already positioned on that
                    // row.
                    function.invoke(c)
                } while (c.moveToNext())
            }
        }
        return ids
    }
}
