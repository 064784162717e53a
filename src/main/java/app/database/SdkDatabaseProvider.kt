package app.database

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

/**
 * Stores the engine's tables; the first path segment of a URI names the table.
 */
class SdkDatabaseProvider : ContentProvider() {

    private lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        helper = object : SQLiteOpenHelper(context, "sdk_tasks.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                SdkTables.all.forEach { db.execSQL(it.createSql()) }
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    private fun table(uri: Uri): String {
        val name = uri.pathSegments.first()
        require(SdkTables.all.any { it.tableName() == name }) { "Unknown table $name" }
        return name
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor =
        helper.readableDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = helper.writableDatabase.insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.update(table(uri), values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.delete(table(uri), selection, selectionArgs)

    override fun getType(uri: Uri): String? = null

    companion object {
        fun authority(context: Context) = "${context.packageName}.sdkprovider"
    }
}
