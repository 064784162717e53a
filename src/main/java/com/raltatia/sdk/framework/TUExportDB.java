package com.raltatia.sdk.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Packs the database into the archive (TEMPZIP.zip, with any earlier archived databases), uploads
 * it and records the outcome for the export scheduling.
 */
class TUExportDB {

    private static final String TAG = "TUExportDB";
    private static final Object syncExport = new Object();

    /**
     * @param explicitStop passed back in the completion broadcast as "export from start"
     * @return true when the archive was uploaded
     */
    public static boolean exportDatabase(Context context, String dbName, SQLiteDatabase database, String deploymentKey, boolean explicitStop) {
        boolean success = false;
        boolean databaseCleared = false;
        synchronized (syncExport) {
            try {
                long lastExportSeconds = TUUtilityFunctions.getCurrentTimeSecondsRounded(
                        TNAT_INTERNAL_Preference.getLastExportTimePreference(context));
                if (!TUUtilityFunctions.archiveExistingDBFile(context, dbName, lastExportSeconds)) {
                    TNAT_SDK_Logger.w(TAG, "Database could not be added to the archive.");
                }
                File archive = new File(context.getFilesDir(), TUUtilityFunctions.ARCHIVE);
                success = TUUploadFile.uploadFile(context, deploymentKey, dbName, archive, false);

                if (success) {
                    TUUtilityFunctions.cleanUpTempDBFiles(context, null);
                    boolean previousFailed = TNAT_INTERNAL_Preference.getLastExportFailedPreference(context);
                    TNAT_INTERNAL_Preference.setLastExportTimePreference(context, System.currentTimeMillis());
                    TNAT_INTERNAL_Preference.setIsFromFirstSuccessfulExportAfterFail(context, previousFailed);
                    TNAT_INTERNAL_Preference.setLastExportFailedPreference(context, false);
                    // the exported rows must go before new ones are collected; a stopped SDK
                    // clears them on its next start
                    TNAT_INTERNAL_Preference.setDBCleanupPending(context, true);
                    if (TNAT_EXTERNAL_Globals.isRunning()) {
                        TUDBUtilityFunctions.clearDatabase(TNAT_INTERNAL_Globals.getDbInstance(), true);
                        TNAT_INTERNAL_Preference.setDBCleanupPending(context, false);
                        databaseCleared = true;
                    }
                } else {
                    TNAT_INTERNAL_Preference.setLastExportFailedPreference(context, true);
                }
            } catch (Exception e) {
                TNAT_SDK_Logger.e(TAG, "Export failed.", e);
                TNAT_INTERNAL_Preference.setLastExportFailedPreference(context, true);
            }
        }
        TNAT_SDK_Logger.i(TAG, "Export finished, success: " + success);
        TNAT_SDK_ExportHelper.broadcastExportComplete(success, explicitStop, databaseCleared);
        return success;
    }
}
