/*
 * Opens the old app_choice_cache SQLite database at schema version 2 and creates its two untyped
 * columns on first open; onUpgrade does nothing, so an existing file keeps its table as it is.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppChoiceDatabaseHelper extends SQLiteOpenHelper {

    public AppChoiceDatabaseHelper(Context context) {
        super(context, "app_choice_cache", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table app_choice_cache (KEY_NAME,KEY_ORDER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
