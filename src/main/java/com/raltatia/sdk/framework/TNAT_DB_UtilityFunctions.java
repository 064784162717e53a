package com.raltatia.sdk.framework;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opening, recreating and querying the "TNData" database.
 */
class TNAT_DB_UtilityFunctions {

    private static final String TAG = "TNAT_DB_UtilityFunctions";

    /** Opens the database (creating its tables) and makes it the SDK's instance. */
    public static boolean initializeDBs(boolean readOnly) {
        try {
            SQLiteDatabase db = TNAT_DB_Helper.getInstance(TNAT_INTERNAL_Globals.getContext()).getWritableDatabase();
            TNAT_DB_Tables.createTables(db);
            TNAT_INTERNAL_Globals.setDbInstance(db);
            return db.isOpen();
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "Cannot open the database.", e);
            return false;
        }
    }

    /** Deletes the database file and opens a new one. */
    public static boolean deleteOldDataBaseAndReferencesThenRecreate() {
        try {
            SQLiteDatabase db = TNAT_INTERNAL_Globals.getDbInstance();
            if (db != null && db.isOpen()) {
                db.close();
            }
            TNAT_INTERNAL_Globals.setDbInstance(null);
            TNAT_DB_Helper.releaseDBInstance();
            TNAT_INTERNAL_Globals.getContext().deleteDatabase("TNData");
            return initializeDBs(false);
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "Cannot recreate the database.", e);
            return false;
        }
    }

    /** Drops the tables of an older schema; createTables then builds the current ones. */
    public static void hardUpdateOldTables(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        try {
            java.util.List<String> tables = new java.util.ArrayList<>();
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
            for (String table : tables) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
        } finally {
            TUDBUtilityFunctions.closeCursor(cursor);
        }
    }

    public static boolean isTableEmpty(String table) {
        Cursor cursor = query("SELECT COUNT(*) FROM " + table);
        try {
            return cursor == null || !cursor.moveToFirst() || cursor.getLong(0) == 0;
        } finally {
            TUDBUtilityFunctions.closeCursor(cursor);
        }
    }

    /** Ends the open connection (C5) at the given time (s). @return its id, or -1 */
    public static int UpdateConnectionsECTS(long endSeconds) {
        int connectionId = TNAT_DBTABLE_Connection.updateECTS(endSeconds);
        return connectionId == T_StaticDefaultValues.getDefaultErrorCode() ? -1 : connectionId;
    }

    public static void UpdateDeviceUploadTime(long uploadSeconds) {
        ContentValues cv = new ContentValues();
        cv.put("TDUPLOAD", uploadSeconds);
        TNAT_DB_Helper.performSynchronizedDBOperation(cv, TNAT_DBTABLE_Device.DATABASE_TABLE, TAG, null,
                TNAT_DB_Helper.TNAT_DB_OPERATIONS.UPDATE, null, null);
    }

    static Cursor query(String sql, String... args) {
        try {
            SQLiteDatabase db = TNAT_INTERNAL_Globals.getDbInstance();
            return db == null ? null : db.rawQuery(sql, args);
        } catch (Exception e) {
            TNAT_SDK_Logger.w(TAG, "Query failed: " + e.getMessage());
            return null;
        }
    }

    static Cursor queryLast(String table, String columns) {
        return query("SELECT " + columns + " FROM " + table + " ORDER BY _id DESC LIMIT 1");
    }

    static long lastValue(String table, String column, long defaultValue) {
        Cursor cursor = queryLast(table, column);
        try {
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : defaultValue;
        } finally {
            TUDBUtilityFunctions.closeCursor(cursor);
        }
    }
}
