package com.raltatia.sdk.framework;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

/**
 * The device table: one row describing the device, its SIMs and the SDK (51 values in the order
 * TNAT_DB_InsertDataHelper gives them), and the time of the last upload (TDUPLOAD).
 */
class TNAT_DBTABLE_Device {

    static final String DATABASE_TABLE = "Device";
    static final String CREATE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, UID TEXT, TDX2 TEXT, TDX3 TEXT, D3 TEXT, TDX5 TEXT, TDX6 INTEGER, TDX7 INTEGER, TDX8 INTEGER, TDX9 TEXT, TDX10 INTEGER, TD12 INTEGER, TDX12 TEXT, TD14 TEXT, TD16 TEXT, TD17 TEXT, TDX16 TEXT, TDX17 TEXT, TDX18 TEXT, TD21 INTEGER, TDX20 TEXT, TDX21 INTEGER, TD24 TEXT, TDX23 INTEGER, TD26 TEXT, TD27 TEXT, TDX26 TEXT, TDX27 INTEGER, TDX28 INTEGER, TDX29 INTEGER, TDX30 TEXT, TDX31 INTEGER, TDX32 TEXT, TDX33 TEXT, TDX34 TEXT, TDX35 INTEGER, TDX36 TEXT, TDX37 TEXT, TDX38 TEXT, TDX39 TEXT, TDX40 INTEGER, TDX41 INTEGER, TDX42 TEXT, TDX43 TEXT, TDX44 TEXT, TDX45 TEXT, TDX46 TEXT, TDX47 TEXT, TDX48 INTEGER, TDX49 INTEGER, TDX50 INTEGER, TD54 TEXT, TDUPLOAD INTEGER)";
    private static final String[] COLUMNS = {"UID", "TDX2", "TDX3", "D3", "TDX5", "TDX6", "TDX7", "TDX8", "TDX9", "TDX10", "TD12", "TDX12", "TD14", "TD16", "TD17", "TDX16", "TDX17", "TDX18", "TD21", "TDX20", "TDX21", "TD24", "TDX23", "TD26", "TD27", "TDX26", "TDX27", "TDX28", "TDX29", "TDX30", "TDX31", "TDX32", "TDX33", "TDX34", "TDX35", "TDX36", "TDX37", "TDX38", "TDX39", "TDX40", "TDX41", "TDX42", "TDX43", "TDX44", "TDX45", "TDX46", "TDX47", "TDX48", "TDX49", "TDX50", "TD54"};

    public static ContentValues createContentValues(String v1, String v2, String v3, String v4, String v5, int v6, long v7, long v8, String v9, long v10, long v11, String v12, String v13, String v14, String v15, String v16, String v17, String v18, int v19, String v20, int v21, String v22, long v23, String v24, String v25, String v26, int v27, int v28, int v29, String v30, int v31, String v32, String v33, String v34, int v35, String v36, String v37, String v38, String v39, int v40, int v41, String v42, String v43, String v44, String v45, String v46, String v47, int v48, int v49, int v50, String v51) {
        ContentValues cv = new ContentValues();
        cv.put("UID", v1);
        cv.put("TDX2", v2);
        cv.put("TDX3", v3);
        cv.put("D3", v4);
        cv.put("TDX5", v5);
        cv.put("TDX6", v6);
        cv.put("TDX7", v7);
        cv.put("TDX8", v8);
        cv.put("TDX9", v9);
        cv.put("TDX10", v10);
        cv.put("TD12", v11);
        cv.put("TDX12", v12);
        cv.put("TD14", v13);
        cv.put("TD16", v14);
        cv.put("TD17", v15);
        cv.put("TDX16", v16);
        cv.put("TDX17", v17);
        cv.put("TDX18", v18);
        cv.put("TD21", v19);
        cv.put("TDX20", v20);
        cv.put("TDX21", v21);
        cv.put("TD24", v22);
        cv.put("TDX23", v23);
        cv.put("TD26", v24);
        cv.put("TD27", v25);
        cv.put("TDX26", v26);
        cv.put("TDX27", v27);
        cv.put("TDX28", v28);
        cv.put("TDX29", v29);
        cv.put("TDX30", v30);
        cv.put("TDX31", v31);
        cv.put("TDX32", v32);
        cv.put("TDX33", v33);
        cv.put("TDX34", v34);
        cv.put("TDX35", v35);
        cv.put("TDX36", v36);
        cv.put("TDX37", v37);
        cv.put("TDX38", v38);
        cv.put("TDX39", v39);
        cv.put("TDX40", v40);
        cv.put("TDX41", v41);
        cv.put("TDX42", v42);
        cv.put("TDX43", v43);
        cv.put("TDX44", v44);
        cv.put("TDX45", v45);
        cv.put("TDX46", v46);
        cv.put("TDX47", v47);
        cv.put("TDX48", v48);
        cv.put("TDX49", v49);
        cv.put("TDX50", v50);
        cv.put("TD54", v51);
        return cv;
    }

    /** The device row by column name, TD12 (storage) as long, TD21 (rooted) as int, the rest as text (null without a row). */
    public static Bundle getDeviceDataFromDB() {
        Bundle bundle = null;
        Cursor cursor = TNAT_DB_UtilityFunctions.queryLast(DATABASE_TABLE, "*");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                bundle = new Bundle();
                for (String column : COLUMNS) {
                    bundle.putString(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
                }
                bundle.putLong("TD12", cursor.getLong(cursor.getColumnIndexOrThrow("TD12")));
                bundle.putInt("TD21", cursor.getInt(cursor.getColumnIndexOrThrow("TD21")));
            }
        } finally {
            TUDBUtilityFunctions.closeCursor(cursor);
        }
        return bundle;
    }
}
