package com.raltatia.sdk.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import util.ErrorMessageFormatter;

import java.io.File;
import java.util.List;

/**
 * <class_description> This class handles manipulation of the database </class_description>
 * <br/>
 */
class TNAT_DB_Helper extends SQLiteOpenHelper {

    //-----------------------------------------------** Enums / Statics **-----------------------------------------------//

    private static final String TAG = "TNAT_DB_Helper";
    // Static
    public static final int SUCCESS = 1;
    public static final int ERROR = -1;
    public static final int DB_UPGRADE = -2;
    /**
     * This lock only guards creation of the singleton, while insertTitleObject serializes all
     * database operations.
     */
    public static Object instanceObject = new Object();
    public static Object insertTitleObject = new Object();
    /**
     * This enum defines different Database Operations.
     */
    public enum TNAT_DB_OPERATIONS {
        INSERT,
        UPDATE,
        DELETE,
        EXPORT,
        INSERT_BATCH
    }
    // Synchronization for the instance
    private static volatile TNAT_DB_Helper sInstance = null;

    // Control variables
    private static volatile boolean isUpgradeRequested = false;
    private static volatile boolean upgradeCompleted = false;

    private TNAT_DB_Helper(Context context) {
        super(context,
                "TNData",
                null,
                TNAT_SDK_SystemConfiguration.getDatabaseVersion());
    }

    public static TNAT_DB_Helper getInstance(Context context) {
        synchronized (instanceObject) {
            // Use the application context, which will ensure that you
            // don't accidentally leak an Activity's context.
            if (sInstance == null) {
                // The application context keeps the singleton from holding on to an Activity.
                sInstance = new TNAT_DB_Helper(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    /**
     * @param contentValue Data to be inserted
     * @param TableName    DB table name
     * @return Status of operation
     */
    private static long insertTitle(ContentValues contentValue, String TableName, String TAGTable, SQLiteDatabase db) {
        long returnResult = ERROR;
        try {

            int databaseVersion = db.getVersion();
            // A version mismatch or an upgrade in progress starts the asynchronous schema rebuild,
            // and DB_UPGRADE is returned without writing, so the row is dropped.
            if (databaseVersion != TNAT_SDK_SystemConfiguration.getDatabaseVersion() || isUpgradeRequested) {
                upgradeDBSchema();
                return DB_UPGRADE;
            }
            int isEmpty = TUDBUtilityFunctions.isDbEmpty(db);
            // isDbEmpty returning DB_UPGRADE or ERROR means the tables cannot be used; any other
            // value allows the insert.
            if (isEmpty != DB_UPGRADE && isEmpty != ERROR) {
                returnResult = db.insertOrThrow(TableName, null, contentValue);
                if (returnResult == -1) {
                    TNAT_SDK_Logger.w(TAGTable, "Error inserting row in DB table - (db.insertOrThrow)");
                }
            } else {
                TNAT_SDK_Logger.w(TAGTable, "Error during obtaining DB tables! isEmpty = " + String.valueOf(isEmpty));
            }
        } catch (SQLException e) {
            TNAT_SDK_Logger.e(TAGTable, ErrorMessageFormatter.format("Exception during inserting row in DB table1 ", TAGTable), e);
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAGTable, ErrorMessageFormatter.format("Exception during inserting row in DB table2 ", TAGTable), e);
        }
        return returnResult;
    }

    /**
     * Performs different database operations - insert, update, delete and export in a thread safe manner.
     * This method is thread safe. All of it's methods synchronized on a single object insertTitleObject.
     *
     * @param contentValue Data to be inserted
     * @param TableName    DB table name
     * @param operation    Operation to be performed on database
     * @return Status of operation
     */
    public static long performSynchronizedDBOperation(ContentValues contentValue, final String TableName, String TAGTable,
                                                      String whereClause, TNAT_DB_OPERATIONS operation, File[] files, List<ContentValues> contentValues) {
        // The result is -1 when there is no database. UPDATE and DELETE return the number of rows
        // affected, and EXPORT returns 1 or -1 depending on whether the copy succeeded.
        long insertedRowNumber = -1;
        synchronized (insertTitleObject) {
            SQLiteDatabase db = TNAT_INTERNAL_Globals.getDbInstance();
            if (db == null) {
                // if we don't have DB don't do the work
                return insertedRowNumber;
            }
            switch (operation) {
                case INSERT:
                    return insertTitle(contentValue, TableName, TAGTable, db);
                case INSERT_BATCH:
                    return insertBatch(contentValues, TableName, TAGTable, db);
                case UPDATE:
                    insertedRowNumber = db.update(TableName, contentValue, whereClause, null);
                    break;
                case DELETE:
                    insertedRowNumber = db.delete(TableName, whereClause, null);
                    break;
                case EXPORT:
                    // files[0] is the source and files[1] the destination, so the array needs at
                    // least two entries.
                    insertedRowNumber = TUUtilityFunctions.copy(files[0], files[1]) ? 1 : -1;
                    break;
            }
            return insertedRowNumber;

        }
    }

    public static boolean releaseDBInstance() {
        try {
            if (sInstance != null) {
                // close current DB instance
                sInstance.close();
                // Nulling the reference makes the next getInstance open a fresh helper, which the
                // schema rebuild relies on.
                sInstance = null;
            }
            return true;
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "DB ERROR:", e.getMessage());
            return false;
        }
    }

    public static void upgradeDBSchema() {
        // Lets only one rebuild be queued at a time, and none at all after one has succeeded.
        if (!isUpgradeRequested && !upgradeCompleted) {
            isUpgradeRequested = true;
            TNAT_SDK_HandlerThread.postTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // try to fullstop the test and make all the db refences null.
                        TNAT_SDK_Helper.stop(false, false, false, true);
                        TNAT_INTERNAL_Globals.setReadDB(null);
                        TNAT_INTERNAL_Globals.setDbInstance(null);
                        // release DB instance
                        releaseDBInstance();
                        // delete old database and references
                        upgradeCompleted = TNAT_DB_UtilityFunctions.deleteOldDataBaseAndReferencesThenRecreate();

                        // set it free so the future attempts will be allowed.
                        isUpgradeRequested = false;
                        // If upgrade is completed great start the SDK else leave it
                        if (upgradeCompleted) {
                            TNAT_SDK_Helper.start(false);
                        }
                        TNAT_SDK_Logger.i(TAG, "DB UPGRADE COMPLETED WITH RESULT: " + upgradeCompleted);
                    } catch (Exception e) {
                        isUpgradeRequested = false;
                        TNAT_SDK_Logger.e(TAG, "DB UPGRADE FAILED.", e);
                    }

                }
            });
        }
    }

    private static long insertBatch(List<ContentValues> dbToUse, final String TableName, String TAGTable, SQLiteDatabase db) {

        long insertedRowNumber = SUCCESS;

        // Control variables
        try {
            int databaseVersion = db.getVersion();
            if (databaseVersion != TNAT_SDK_SystemConfiguration.getDatabaseVersion() || isUpgradeRequested) {
                upgradeDBSchema();
                insertedRowNumber = DB_UPGRADE;
            } else {
                int isEmpty = TUDBUtilityFunctions.isDbEmpty(db);
                if (isEmpty != DB_UPGRADE && isEmpty != ERROR) {
                    // One transaction makes the batch all-or-nothing. db.insert reports failure by
                    // returning -1 rather than throwing, so a row that fails rolls back the batch
                    // and the result is ERROR.
                    db.beginTransaction(); // Don't forget this!
                    int dbSize = dbToUse.size();
                    for (int i = 0; i < dbSize; i++) {
                        if (db.insert(TableName, null, dbToUse.get(i)) == -1) {
                            TNAT_SDK_Logger.w(TAGTable, "Error inserting row in DB table insertBatch - (db.insert)");
                            insertedRowNumber = ERROR;
                            break;
                        }
                    }
                    if (insertedRowNumber == SUCCESS) {
                        db.setTransactionSuccessful();
                    }
                } else {
                    TNAT_SDK_Logger.w(TAGTable, "Error during obtaining DB tables insertBatch !isEmpty = " + String.valueOf(isEmpty));
                    insertedRowNumber = ERROR;
                }
            }
        } catch (SQLException e) {
            TNAT_SDK_Logger.e(TAGTable, "Exception during insertBatch row in DB table1 " + TAGTable, e);
            insertedRowNumber = ERROR;
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAGTable, "Exception during insertBatch row in DB table2 " + TAGTable, e);
            insertedRowNumber = ERROR;
        } finally {
            // This runs even after an exception, so the transaction is rolled back unless
            // setTransactionSuccessful was reached.
            if (db.inTransaction()) {
                db.endTransaction(); // Don't forget this!
            }
        }
        return insertedRowNumber;
    }

    /**
     * This function is called on creation of database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        TNAT_DB_Tables.createTables(db);
    }

    /**
     * This method is extended from the parent method.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TNAT_SDK_Logger.i(TAG, "SQLITE DB downgraded");
        try {
            TNAT_SDK_Helper.checkSDKUpgrade(true, db);
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "Failure to downgrade.", e);
        }
    }

    /**
     * This is called to open db.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        TNAT_SDK_Logger.i(TAG, "SQLITE DB opened");
    }

    /**
     * This method is extended from the parent method.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TNAT_SDK_Logger.i(TAG, "DB HELPER attempt to upgrade");
        try {
            TNAT_SDK_Helper.checkSDKUpgrade(true, db);
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "Failure to upgrade.", e);
        }
    }
}
