/*
 * Room migration that creates the app_choice table and fills it from the older app_choice_cache
 * SQLite database, which it reaches through the supplied helper. Names are read into a list in
 * KEY_ORDER order and the helper's database is closed. Each non-empty name is then inserted with
 * its index in that list as its position, and the old database file is deleted through the
 * context. A read error is logged, and any names read before it are still copied.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.common.Logger;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class AppChoiceCacheMigration extends Migration {
    public final Context context;
    public AppChoiceDatabaseHelper helper;

    public AppChoiceCacheMigration(Context context, int startVersion, int endVersion, AppChoiceDatabaseHelper helper) {
        super(startVersion, endVersion);
        this.context = context;
        this.helper = helper;
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS app_choice ('name' TEXT  PRIMARY KEY NOT NULL, 'position' INTEGER NOT NULL)");

        // Read the saved order from the old cache database
        List<String> orderList = new ArrayList<>();
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        Cursor cursor = writableDatabase.rawQuery("select * from app_choice_cache order by KEY_ORDER ", null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                orderList.add(cursor.getString(cursor.getColumnIndex("KEY_NAME")));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error("AppChoiceCache", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writableDatabase.close();
        }

        if (!orderList.isEmpty()) {
            for (int i = 0; i < orderList.size(); i++) {
                String pkgName = orderList.get(i);
                if (!TextUtils.isEmpty(pkgName)) {
                    // Position is the list index, not the old KEY_ORDER value, so rows with
                    // KEY_ORDER 4 and 9 become positions 0 and 1; doubling quotes keeps a name
                    // like it's as one literal.
                    db.execSQL("INSERT INTO app_choice (name, position) VALUES ('" + pkgName.replace("'", "''") + "','" + i + "')");
                }
            }
        }
        context.deleteDatabase("app_choice_cache");
    }
}
