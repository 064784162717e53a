package app.db;

import support.BoundQuery;
import support.InsertAdapter;
import support.SharedStatement;

import android.database.Cursor;

import java.util.concurrent.atomic.AtomicBoolean;

import dbutil.CursorHelper;
import dbutil.QueryHelper;

import entity.AppSlotEntry;

import sqlite.CompiledStatement;

public final class AppChoiceDaoImpl implements AppChoiceDao {
    public final androidx.room.d_2 database;
    public final InsertAdapter<AppSlotEntry> insertionAdapter;
    public final SharedStatement deleteStatement;

    public AppChoiceDaoImpl(androidx.room.d_2 roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new InsertAdapter<AppSlotEntry>(roomDatabase) { // from class: app.db.AppChoiceDaoImpl.1
            @Override // support.InsertAdapter
            public void bind(CompiledStatement statement, AppSlotEntry appSlotEntry) {
                String str = appSlotEntry.name;
                if (str == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, str);
                }
                // The position is always bound as a long; a null name is bound as SQL NULL.
                statement.bindLong(2, appSlotEntry.position);
            }

            @Override // support.SharedStatement
            public String createQuery() {
                // Because of OR REPLACE, inserting a name that already exists overwrites its
                // position.
                return "INSERT OR REPLACE INTO `app_choice` (`name`,`position`) VALUES (?,?)";
            }
        };
        new AtomicBoolean(false);
        this.deleteStatement = new SharedStatement(roomDatabase) { // from class: app.db.AppChoiceDaoImpl.2
            @Override // support.SharedStatement
            public String createQuery() {
                return "DELETE FROM app_choice";
            }
        };
    }

    @Override // app.db.AppChoiceDao
    public AppSlotEntry findByName(String name) {
        // Query objects are pooled; release in the finally block returns this one.
        BoundQuery query = BoundQuery.acquire("SELECT * FROM app_choice WHERE name= ? limit 1", 1);
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }
        this.database.b();
        AppSlotEntry appSlotEntry = null;
        // Runs without cancellation support.
        Cursor cursor = QueryHelper.query(this.database, query, false, null);
        try {
            int nameIndex = CursorHelper.columnIndex(cursor, "name");
            int positionIndex = CursorHelper.columnIndex(cursor, "position");
            if (cursor.moveToFirst()) {
                // Only the first row is read; the LIMIT 1 keeps the result to a single row.
                appSlotEntry = new AppSlotEntry(cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.getInt(positionIndex));
            }
            return appSlotEntry;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override // app.db.AppChoiceDao
    public long insert(AppSlotEntry appSlotEntry) {
        this.database.b();
        // Write path: a transaction is begun and only marked successful after the insert, so an
        // exception in between rolls it back.
        this.database.a();
        this.database.i();
        try {
            long id = this.insertionAdapter.insertAndReturnId(appSlotEntry);
            this.database.m();
            return id;
        } finally {
            // The transaction is always ended, committing only if it was marked successful.
            this.database.j();
        }
    }

    @Override // app.db.AppChoiceDao
    public void deleteAll() {
        this.database.b();
        // The shared statement is acquired before the transaction and released after it ends.
        CompiledStatement statement = this.deleteStatement.acquire();
        this.database.a();
        this.database.i();
        try {
            statement.executeUpdateDelete();
            this.database.m();
        } finally {
            this.database.j();
            this.deleteStatement.release(statement);
        }
    }
}
