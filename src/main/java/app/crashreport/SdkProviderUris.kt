package app.crashreport

import android.net.Uri
import app.database.DatabaseTable

/**
 * One content URI per table of the engine's provider.
 */
class SdkProviderUris(private val authority: String) {
    fun uriFor(databaseTable: DatabaseTable<*>): Uri = Uri.parse("content://$authority/${databaseTable.tableName()}")
}
