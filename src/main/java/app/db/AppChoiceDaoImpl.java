/*
 * Implements AppChoiceDao on one RoomDatabase. The constructor builds an insertion adapter and a
 * shared delete statement once, and each method then runs its SQL synchronously on the calling
 * thread. Each write runs inside a transaction that commits only after setTransactionSuccessful,
 * so a throw rolls the write back. findByName reads at most one row.
 */
package app.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import entity.AppSlotEntry;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AppChoiceDaoImpl implements AppChoiceDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<AppSlotEntry> insertionAdapter;
    public final SharedSQLiteStatement deleteStatement;

    public AppChoiceDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<AppSlotEntry>(roomDatabase) { // from class: app.db.AppChoiceDaoImpl.1
            @Override
            public void bind(SupportSQLiteStatement statement, AppSlotEntry appSlotEntry) {
                String str = appSlotEntry.name;
                if (str == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, str);
                }
                statement.bindLong(2, appSlotEntry.position);
            }

            @Override
            public String createQuery() {
                // OR REPLACE makes name act as an upsert key: inserting (x, 3) after (x, 1) leaves
                // one row x with position 3.
                return "INSERT OR REPLACE INTO `app_choice` (`name`,`position`) VALUES (?,?)";
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(roomDatabase) { // from class: app.db.AppChoiceDaoImpl.2
            @Override
            public String createQuery() {
                return "DELETE FROM app_choice";
            }
        };
    }

    @Override // app.db.AppChoiceDao
    public AppSlotEntry findByName(String name) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM app_choice WHERE name= ? limit 1", 1);
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }
        this.database.assertNotSuspendingTransaction();
        AppSlotEntry appSlotEntry = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            // Only the first row is read, and with no match the method returns null.
            if (cursor.moveToFirst()) {
                appSlotEntry = new AppSlotEntry(cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.getInt(positionIndex));
            }
            return appSlotEntry;
        } finally {
            // The cursor is closed and the pooled query is released even when reading throws.
            cursor.close();
            query.release();
        }
    }

    @Override // app.db.AppChoiceDao
    public long insert(AppSlotEntry appSlotEntry) {
        this.database.assertNotSuspendingTransaction();
        // Room throws here when called on the main thread unless the database allows main-thread
        // queries.
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            // Returns the SQLite row id of the row that was inserted or that replaced an existing
            // one.
            long id = this.insertionAdapter.insertAndReturnId(appSlotEntry);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // app.db.AppChoiceDao
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is taken before the transaction and handed back in finally, so it
        // can be reused even if the delete fails.
        SupportSQLiteStatement statement = this.deleteStatement.acquire();
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(statement);
        }
    }
}
