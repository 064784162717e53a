/*
 * Inserts three app_choice rows at positions 0, 1 and 2 when Room first creates the database, so a
 * new install starts populated.
 */
package app.db;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class AppChoiceSeeder extends RoomDatabase.Callback {
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        db.execSQL("INSERT INTO app_choice (name, position) VALUES " +
                "('Youtube','0'), " +
                "('Chrome','1'), " +
                "('Google Maps','2')");
    }
}
