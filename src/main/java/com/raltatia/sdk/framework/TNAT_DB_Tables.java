package com.raltatia.sdk.framework;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the tables of the "TNData" database.
 */
class TNAT_DB_Tables {

    static final String[] CREATE_STATEMENTS = {
            TNAT_DBTABLE_Device.CREATE, TNAT_DBTABLE_Connection.CREATE, TNAT_DBTABLE_QoS.CREATE,
            TNAT_DBTABLE_SecondaryCellInfo.CREATE, TNAT_DBTABLE_VIDEO.CREATE, TNAT_DBTABLE_VIDEO_ABR.CREATE,
            TNAT_DBTABLE_WifiVisibility.CREATE};

    public static void createTables(SQLiteDatabase db) {
        for (String statement : CREATE_STATEMENTS) {
            db.execSQL(statement);
        }
    }
}
