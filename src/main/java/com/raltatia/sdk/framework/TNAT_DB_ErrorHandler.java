package com.raltatia.sdk.framework;

import android.content.Context;

/**
 * Repairs the database after a failure: a damaged or unusable file is recreated, a passing
 * condition (locked, full) only clears the error state.
 */
class TNAT_DB_ErrorHandler {

    public static void repairDB(Context context, TUDBError error) {
        try {
            switch (error) {
                case DB_DISK_MALFORMED:
                case DB_CANTOPEN:
                case DB_READ_ONLY:
                case DB_SQL_EXCEPTION:
                    TNAT_INTERNAL_Preference.setDBFailureFlag(context, true);
                    TNAT_DB_UtilityFunctions.deleteOldDataBaseAndReferencesThenRecreate();
                    TNAT_INTERNAL_Preference.setDBFailureFlag(context, false);
                    break;
                default:
                    break;
            }
        } finally {
            TNAT_INTERNAL_Globals.setIsDbErrorPending(false);
            TTQoSFileIO.setStopVideoTRTest(false);
        }
    }
}
