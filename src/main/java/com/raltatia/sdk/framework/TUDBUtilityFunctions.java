package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

class TUDBUtilityFunctions {
    private static final String TAG = "TUDBUtilityFunctions";

    private static final long minSoftFileLimitation = T_StaticDefaultValues.softFileLimit;
    private static final long minHardFileLimitation = T_StaticDefaultValues.hardFileLimit;
    /**
     * Smallest gap kept between the soft and hard limits; the soft setter's clamping depends on
     * it.
     */
    private static final long minDiffFileLimitation =
            minHardFileLimitation - minSoftFileLimitation;
    private static final long maxHardFileLimitation = TUNumbers.ONE_MIB * 64L;  // 64M
    /**
     * Largest soft limit that still leaves the minimum gap below the largest hard limit.
     */
    private static final long maxSoftFileLimitation =
            maxHardFileLimitation - minDiffFileLimitation;

    /**
     * Both limits start at their minimums and are static, so they are shared by every database
     * this class checks until setFileSizeLimits changes them.
     */
    private static long softFileLimitation = minSoftFileLimitation;
    private static long hardFileLimitation = minHardFileLimitation;
    /**
     * Set after the first soft-limit broadcast so the soft warning is sent once; it is cleared
     * only when a caller passes false to setPrewarnedOfFileSize.
     */
    private static boolean prewarnedOfFileSize = false;

    public TUDBUtilityFunctions() {}

    /**
     * Figure out if DB is at maximum (hard) or soft thresholds and broadcast accordingly.
     *
     * @return <code>true</code> when the file is at or over the HardFileLimitation else
     * <code>false</code>.
     * @param dbname name of the database file
     */
    public static boolean checkIsFileSizeLimitReached(Context context, String dbname) {

        long zippedFileSize = TUUtilityFunctions.getArchiveZipFileSize(context);
        long existingDBFileSize = returnFileSize(context, dbname);
        // The limits apply to the database file and the export archive added together, not to the
        // database alone.
        long totalFileSizePlusZipped = existingDBFileSize + zippedFileSize;

        final long hardFileSizeLimitation = getHardFileSizeLimitation();
        // The hard check runs first, so going over both limits sends only the hard broadcast, and
        // the soft warning flag is left unchanged.
        if (totalFileSizePlusZipped >= hardFileSizeLimitation) {
            // The database has exceeded the maximum (hard) limit
            TNAT_INTERNAL_Preference.setPendingExportFlagPreference(
                    TNAT_INTERNAL_Globals.getContext(), true);
            broadcastFileLimitReached(context, true);
            return true;
        }
        final long softFileSizeLimitation = getSoftFileSizeLimitation();
        // Going over the soft limit is only a warning; this method still returns false, so inserts
        // may continue.
        if (totalFileSizePlusZipped >= softFileSizeLimitation
                && !hasBeenPrewarnedOfFileSize()) {
            // The database has exceeded the soft limit
            broadcastFileLimitReached(context, false);
            setPrewarnedOfFileSize(true);
        }

        return false;
    }

    /**
     * The boolean extra tells receivers which limit was hit: true for the hard limit, false for
     * the soft one.
     */
    private static void broadcastFileLimitReached(Context context, boolean hardLimitReached) {
        Intent intent = new Intent();
        intent.setAction(TUSDKCallbacks.getMaximumDBFileSizeLimitExceeded_Action());
        intent.putExtra(
                TUSDKCallbacks.getMaximumDBFileSizeLimitExceeded_Extra(),
                hardLimitReached
        );
        TUBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    /**
     * Wipe the db only, this will not drop the tables
     *
     * @param pDb                SQLiteDatabase
     * @param resetAutoincrement boolean for resetting the incrementing primary key
     */
    public static void clearDatabase(SQLiteDatabase pDb, boolean resetAutoincrement) {
        Cursor mCursor = null;
        try {
            if (resetAutoincrement) {
                // The sequence is cleared through the synchronized helper, not through pDb, and
                // before any table rows are deleted.
                TNAT_DB_Helper.performSynchronizedDBOperation(null, "sqlite_sequence",
                        "TUDBUtilityFunctions", null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.DELETE, null, null);
            }
            // Collects the table names first and closes the cursor before deleting, so no query
            // cursor stays open on sqlite_master while rows are removed.
            mCursor = pDb.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            ArrayList<String> tableNames = new ArrayList<String>();
            if (mCursor.moveToFirst()) {
                while (!mCursor.isAfterLast()) {
                    String tblName = mCursor.getString(0);
                    // SQLite and Android bookkeeping tables are skipped; sqlite_sequence is
                    // cleared above only when resetAutoincrement is true.
                    if (!(tblName.equals("android_metadata") ||
                            tblName.equals("sqlite_sequence"))) {
                        tableNames.add(tblName);
                    }
                    mCursor.moveToNext();
                }
            }

            // Closing here and again in finally is harmless, because closeCursor skips cursors
            // that are already closed.
            closeCursor(mCursor);

            if (tableNames.size() > 0) {
                for (String tableName : tableNames) {

                    TNAT_DB_Helper.performSynchronizedDBOperation(null, tableName,
                            "TUDBUtilityFunctions", null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.DELETE, null, null);

                }
            }

        } catch (Exception ex) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG, "Clear DB failed: " + ex.getMessage(), ex);
        } finally {
            closeCursor(mCursor);
            // This method always closes the passed database, even on failure, so callers must not
            // reuse pDb afterwards.
            if (pDb != null) {
                pDb.close();
            }
        }
    }

    /**
     * Getting the last record pkey.
     *
     * @param pDb       SQLiteDatabase
     * @param tableName String
     * @return last entered in pkey
     */
    public static int getLastRecordPkey(
            SQLiteDatabase pDb,
            String tableName
    ) {
        Cursor mCursor = null;
        // Returns -1 when the query fails or gives no row. MAX(_id) on an empty table gives NULL,
        // which getInt usually reads as 0, so an empty table can return 0 rather than -1.
        int lastPkey = -1;

        // tableName is joined into the SQL text unescaped, so it must be a known table name.
        String select_query = "SELECT MAX(_id) FROM " + tableName;

        try {
            mCursor = pDb.rawQuery(
                    select_query,
                    null
            );
            if (null != mCursor) {
                if (mCursor.moveToNext()) {
                    lastPkey = mCursor.getInt(0);
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.high,
                    TAG,
                    "Get Last Record from table failed: " + tableName + " msg:" + e.getMessage(),
                    e
            );
        } finally {
            closeCursor(mCursor);
        }
        return lastPkey;
    }

    /**
     * Checks whether QoS records may be inserted into the DB.
     *
     * @param singleTestInstance trigger of the test
     * @param context
     * @param dbname
     * @return true if the trigger is TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd,
     * TNAT_SDK_TEST_TRIGGER_ENUM.ExportStart or TNAT_SDK_TEST_TRIGGER_ENUM.OnStop,
     * otherwise true only if the file size limit has not been reached.
     */
    public static boolean hasFileSizeRoomToInsertQoS(
            TNAT_SDK_TEST_TRIGGER_ENUM singleTestInstance,
            Context context,
            String dbname
    ) {
        // These triggers are let through even when the hard limit has been reached, and in that
        // case the size check is skipped, so no broadcast is sent.
        return (
                singleTestInstance == TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd
                        || singleTestInstance == TNAT_SDK_TEST_TRIGGER_ENUM.ExportStart
                        || singleTestInstance == TNAT_SDK_TEST_TRIGGER_ENUM.OnStop
                        || !checkIsFileSizeLimitReached(context, dbname)
        );
    }

    /**
     * Calculate the total count form the table.
     *
     * @param pDb       SQLiteDatabase
     * @param tableName String
     * @return table count
     */
    public static int getTotalCount(SQLiteDatabase pDb, String tableName) {
        // Returns 0 when the query fails, the same value as for an empty table.
        int mCount = 0;
        Cursor mCursor = null;
        String SELECT_QUERY = "SELECT COUNT(*) FROM " + tableName;

        try {

            // first lets find out how many entries are in the table.
            mCursor = pDb.rawQuery(SELECT_QUERY,
                    null);
            if (null != mCursor) {

                if (mCursor.moveToNext()) {
                    mCount = mCursor.getInt(0);
                }
            }

        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Get Total count from table " + tableName + " failed: " + e.getMessage(), e);
        } finally {
            closeCursor(mCursor);
        }
        return mCount;
    }

    /**
     * Query all rows of the given table ordered by _id.
     *
     * @param pDb       SQLiteDatabase
     * @param tableName String
     * @return all data from the query return.
     */
    public static Cursor getAllData(SQLiteDatabase pDb, String tableName) {
        // The caller owns the returned cursor and must close it; on failure it is null.
        String SELECT_QUERY = "SELECT " + tableName + ".* FROM " + tableName + " ORDER BY _id";
        Cursor mCursor = null;

        try {
            mCursor = pDb.rawQuery(
                    SELECT_QUERY,
                    null
            );
        } catch (SQLException sql_ex) {

            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Get all data from table failed:1" + " " + sql_ex.getMessage(), sql_ex);

        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Get all data from table failed:2" + " " + e.getMessage(), e);
        }
        return mCursor;
    }

    /**
     * Get the cursor based on the range.
     *
     * @param pDb       SQLiteDatabase
     * @param tableName String
     * @param start_id  int
     * @param end_id    int
     * @return cursor for the range of data parsed in.
     */
    public static Cursor getCursorBasedOnIdRange(SQLiteDatabase pDb, String tableName, int start_id, int end_id) {
        // BETWEEN includes both ends, so ids start_id through end_id are returned; if start_id is
        // greater than end_id, no rows come back.
        String SELECT_QUERY = "SELECT " + tableName + ".* FROM " + tableName + " WHERE _id BETWEEN " + start_id + " AND " + end_id + "  ORDER BY _id";
        Cursor mCursor = null;

        try {
            mCursor = pDb.rawQuery(
                    SELECT_QUERY,
                    null
            );
        } catch (SQLException sql_ex) {

            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Get cursor for table " + tableName + " failed: " + sql_ex.getMessage(), sql_ex);

        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Get cursor for table " + tableName + " failed: " + e.getMessage(), e);
        }
        return mCursor;
    }

    /**
     * Get total count for highest id.
     *
     * @param pDb       SQLiteDatabase
     * @param tableName String
     * @return highest id count for a table
     */
    public static int getTotalCountBasedOnId(SQLiteDatabase pDb, String tableName) {
        // Despite its name, this returns the highest _id rather than a row count; gaps left by
        // deletes make it differ from getTotalCount.
        int mCount = -1;
        Cursor mCursor = null;
        String SELECT_QUERY = "SELECT MAX(_id) FROM " + tableName;

        try {
            mCursor =
                    pDb.rawQuery(
                            SELECT_QUERY,
                            null
                    );

            // No null check is done here; a null cursor throws, is caught, and the method returns
            // -1.
            if (mCursor.moveToFirst()) {
                mCount = mCursor.getInt(0);
            }

        } catch (Exception sql_ex) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Get Total count based on ID from table " + tableName + " failed: ", sql_ex);
        } finally {
            closeCursor(mCursor);
        }

        return mCount;
    }

    public static void closeCursor(Cursor cursor) {
        try {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ex) {
            // Errors on closing are only logged, not thrown.
            TULog.utilitiesLog(
                    TUBaseLogCode.DEBUG.low,
                    TAG,
                    "Exception during cursor closure.",
                    ex
            );
        }
    }

    /**
     * Checks whether the given db has no rows
     * @param pDb SQLiteDatabase
     * @return 1 if no table has rows, 0 if any table has rows, -2 if there are fewer than
     * 3 tables, -1 if there are no user tables or the query failed
     */
    public static int isDbEmpty(SQLiteDatabase pDb) {
        Cursor mCursor = null;
        try {
            mCursor = pDb.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

            // Fewer than three entries in sqlite_master, including the android_metadata and
            // sqlite_sequence bookkeeping tables, returns -2 without counting any rows.
            if (mCursor != null && mCursor.getCount() >= 3) {
                ArrayList<String> tablesInDB = new ArrayList<String>();
                if (mCursor.moveToFirst()) {
                    while (!mCursor.isAfterLast()) {
                        String tblName = mCursor.getString(0);
                        if (!(tblName.equals("android_metadata") ||
                                tblName.equals("sqlite_sequence"))) {
                            tablesInDB.add(tblName);
                        }
                        mCursor.moveToNext();
                    }
                }
                // Closed before getTotalCount runs its own query on the same database.
                closeCursor(mCursor);

                if (tablesInDB.size() > 0) {
                    for (String tab : tablesInDB) {
                        // A failed count is read as 0, so a table whose count fails is treated as
                        // empty.
                        if (getTotalCount(pDb, tab) > 0) {
                            return 0;
                        }
                    }
                    return 1;
                }

            } else {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "DB contains: less than 3 tables but should have 7 tables.", null);
                return -2;
            }
        } catch (Exception ex) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Is DB Empty query failed: " + ex.getMessage(), ex);
        } finally {
            closeCursor(mCursor);
        }
        // Reached when every table is a bookkeeping table, or when the query throws.
        return -1;
    }

    /**
     * Returns the maximum (hard) file size limit.
     * @return long maximum file size limit.
     */
    public static long getHardFileSizeLimitation() {
        return hardFileLimitation;
    }

    /**
     * Returns the soft file size limit.
     * @return long soft file size limit.
     */
    public static long getSoftFileSizeLimitation() {
        return softFileLimitation;
    }

    /**
     * Returns the size of the file.
     * @param context Context
     * @return long size of the file.
     */
    public static long returnFileSize(Context context, String dbname) {
        // Returns 0 when the database file does not exist.
        return context.getDatabasePath(dbname).length();
    }

    /**
     * Applies the hard limit before the soft one on purpose: the soft limit's upper clamp depends
     * on the current hard limit, so reversing the calls would clamp the soft value against a stale
     * hard limit.
     */
    public static void setFileSizeLimits(long softLimit, long hardLimit) {
        setHardFileSizeLimitation(hardLimit);
        setSoftFileSizeLimitation(softLimit);
    }

    private static void setSoftFileSizeLimitation(long softLimitation) {
        softFileLimitation = softLimitation;
        // Values under the minimum are raised to it without checking the upper cap, and values in
        // range are checked only against the cap.
        if (softFileLimitation < minSoftFileLimitation) {
            TULog.utilitiesLog(
                TUBaseLogCode.WARNING.low,
                TAG,
                "Soft limit " +
                    softFileLimitation +
                    " less than minimum " +
                    minSoftFileLimitation,
                null
            );
            softFileLimitation = minSoftFileLimitation;
        }
        else{
            // The soft limit is capped so it always stays at least minDiffFileLimitation below the
            // hard limit, and never above maxSoftFileLimitation. With a 64 MiB hard limit, the cap
            // is 64 MiB minus that same gap, so maxSoftFileLimitation is the largest soft value
            // accepted.
            long softUpperLimit =
                Math.min(
                    maxSoftFileLimitation,
                    hardFileLimitation - minDiffFileLimitation
                );
            if(softFileLimitation > softUpperLimit){
                TULog.utilitiesLog(
                    TUBaseLogCode.WARNING.low,
                    TAG,
                    "Soft limit " +
                        softFileLimitation +
                        " greater than maximum " +
                        softUpperLimit,
                    null
                );
                softFileLimitation = softUpperLimit;
            }
        }
    }

    private static void setHardFileSizeLimitation(final long hardLimitation) {
            hardFileLimitation = hardLimitation;
        if (hardFileLimitation < minHardFileLimitation) {
            TULog.utilitiesLog(
                TUBaseLogCode.WARNING.low,
                TAG,
                "Hard limit " +
                    hardFileLimitation +
                    " less than minimum " +
                    minHardFileLimitation,
                null
            );
            hardFileLimitation = minHardFileLimitation;
        }
        else if(hardFileLimitation > maxHardFileLimitation){
            TULog.utilitiesLog(
                TUBaseLogCode.WARNING.low,
                TAG,
                "Hard limit " +
                    hardFileLimitation +
                    " greater than maximum " +
                    maxHardFileLimitation,
                null
            );
            hardFileLimitation = maxHardFileLimitation;
        }
    }

    public static void setPrewarnedOfFileSize(boolean prewarned) {
        prewarnedOfFileSize = prewarned;
    }

    private static boolean hasBeenPrewarnedOfFileSize() {
        return prewarnedOfFileSize;
    }
}
