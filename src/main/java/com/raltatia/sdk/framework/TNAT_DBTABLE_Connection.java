package com.raltatia.sdk.framework;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

/**
 * The connection table: one row per connection, C4 its start and C5 its end (s; 0 while open).
 */
class TNAT_DBTABLE_Connection {

    static final String DATABASE_TABLE = "Connection";
    static final String CREATE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, C0 INTEGER, C1 INTEGER, C2 TEXT, C4 INTEGER, C5 INTEGER, C6 TEXT, C7 TEXT, C8 TEXT, C9 TEXT, TC10 INTEGER, TC11 INTEGER, TC12 TEXT, TC13 TEXT, TC14 INTEGER, TC18 TEXT, TC19 TEXT, TC20 INTEGER, TC21 TEXT, TC22 TEXT, TC23 TEXT, TC24 TEXT, TC25 TEXT, TC26 TEXT, TC27 INTEGER, TC28 INTEGER, TC32 TEXT, TC33 TEXT, TC34 TEXT, TC35 INTEGER, TC36 TEXT, TC37 TEXT, TC38 TEXT, TC39 INTEGER, TC40 TEXT, TC41 INTEGER, TC42 INTEGER, TC43 INTEGER, TC44 TEXT, TC45 INTEGER, TC46 INTEGER, TC47 INTEGER, TC48 INTEGER)";
    private static final String[] COLUMNS = {"C0", "C1", "C2", "C4", "C5", "C6", "C7", "C8", "C9", "TC10", "TC11", "TC12", "TC13", "TC14", "TC18", "TC19", "TC20", "TC21", "TC22", "TC23", "TC24", "TC25", "TC26", "TC27", "TC28", "TC32", "TC33", "TC34", "TC35", "TC36", "TC37", "TC38", "TC39", "TC40", "TC41", "TC42", "TC43", "TC44", "TC45", "TC46", "TC47", "TC48"};

    public static ContentValues createContentValues(TUConnection_Result_Container c) {
        ContentValues cv = new ContentValues();
        cv.put("C0", c.getCONN_TYPE().getRepNumber());
        cv.put("C1", c.getTECH());
        cv.put("C2", c.getSP());
        cv.put("C4", TUUtilityFunctions.getCurrentTimeSecondsRounded(c.getSCTS()));
        cv.put("C5", 0L);
        cv.put("C6", String.valueOf(c.getCID()));
        cv.put("C7", String.valueOf(c.getLAC()));
        cv.put("C8", c.getBSSID());
        cv.put("C9", c.getSSID());
        cv.put("TC10", c.getDhcpResponseTime());
        cv.put("TC11", c.getAuthTime());
        cv.put("TC12", c.getMCC());
        cv.put("TC13", c.getMNC());
        cv.put("TC14", c.getTimeZone());
        cv.put("TC18", String.valueOf(c.getPCI()));
        cv.put("TC19", String.valueOf(c.getMobileChannel()));
        cv.put("TC20", c.getWifiFrequency());
        cv.put("TC21", String.valueOf(c.getBSIC()));
        cv.put("TC22", String.valueOf(c.getPSC()));
        cv.put("TC23", String.valueOf(c.getBANDWIDTH()));
        cv.put("TC24", String.valueOf(c.getCPID()));
        cv.put("TC25", c.getCellMCC());
        cv.put("TC26", c.getCellMNC());
        cv.put("TC27", c.getCellType());
        cv.put("TC28", c.getWifiChannelWidth());
        cv.put("TC32", String.valueOf(c.getMeteredness()));
        cv.put("TC33", c.getCellBands());
        cv.put("TC34", c.getPlmnList());
        cv.put("TC35", c.getWifiStandard());
        cv.put("TC36", c.getEqHomePlmns());
        cv.put("TC37", c.getWifiServiceProvider());
        cv.put("TC38", c.getNetworkCapabilities());
        cv.put("TC39", c.getMobileDataAllowed());
        cv.put("TC40", c.getMobileDataEnableReasons());
        cv.put("TC41", c.getWifiSecurityType());
        cv.put("TC42", c.getCellConnectionStatus());
        cv.put("TC43", c.getNRBearer());
        cv.put("TC44", c.getNetworkConnectionType());
        cv.put("TC45", c.getPreferredNetworkType());
        cv.put("TC46", c.isFromStart() ? 1 : 0);
        cv.put("TC47", c.isAfterArchive() ? 1 : 0);
        cv.put("TC48", c.isAfterExport() ? 1 : 0);
        return cv;
    }

    /** @return the id of the last connection row, or -1 */
    public static int getLastConnectionID() {
        return (int) TNAT_DB_UtilityFunctions.lastValue(DATABASE_TABLE, "_id", -1);
    }

    /** The columns of the last connection as text, with "status" telling whether it could be read. */
    public static Bundle getLastConnectionInformation() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("status", false);
        Cursor cursor = TNAT_DB_UtilityFunctions.queryLast(DATABASE_TABLE, "*");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                for (String column : COLUMNS) {
                    bundle.putString(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
                }
                bundle.putBoolean("status", true);
            }
        } catch (Exception e) {
            TNAT_SDK_Logger.w("TNAT_DBTABLE_Connection", "Cannot read the last connection: " + e.getMessage());
        } finally {
            TUDBUtilityFunctions.closeCursor(cursor);
        }
        return bundle;
    }

    /** @return {kind (C0), technology (C1)} of the connection, error codes when it is unknown */
    public static int[] getLastConnectionTypeAndTech(int connectionId) {
        int[] result = {T_StaticDefaultValues.getDefaultErrorCode(), T_StaticDefaultValues.getDefaultErrorCode()};
        Cursor cursor = TNAT_DB_UtilityFunctions.query("SELECT C0, C1 FROM " + DATABASE_TABLE + " WHERE _id = ?", String.valueOf(connectionId));
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result[0] = cursor.getInt(0);
                result[1] = cursor.getInt(1);
            }
        } finally {
            TUDBUtilityFunctions.closeCursor(cursor);
        }
        return result;
    }

    public static long getStartOfConnectionTimestamp() {
        return TNAT_DB_UtilityFunctions.lastValue(DATABASE_TABLE, "C4", T_StaticDefaultValues.getDefaultErrorCode());
    }

    /** @return the column (C4 start, C5 end) of that connection, or the error code */
    public static long getTimestampOfRequestedConnection(int connectionId, String column) {
        Cursor cursor = TNAT_DB_UtilityFunctions.query("SELECT " + column + " FROM " + DATABASE_TABLE + " WHERE _id = ?",
                String.valueOf(connectionId));
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : T_StaticDefaultValues.getDefaultErrorCode();
        } finally {
            TUDBUtilityFunctions.closeCursor(cursor);
        }
    }

    public static boolean isCurrentConnectionActive() {
        return getLastConnectionID() != -1 && TNAT_DB_UtilityFunctions.lastValue(DATABASE_TABLE, "C5", -1) == 0;
    }

    /** Ends the open connection at the given time (s). @return its id, or the error code */
    public static int updateECTS(long endSeconds) {
        int connectionId = getLastConnectionID();
        if (connectionId == -1) {
            return T_StaticDefaultValues.getDefaultErrorCode();
        }
        ContentValues cv = new ContentValues();
        cv.put("C5", endSeconds);
        long updated = TNAT_DB_Helper.performSynchronizedDBOperation(cv, DATABASE_TABLE, "TNAT_DBTABLE_Connection",
                "_id=" + connectionId + " AND C5=0", TNAT_DB_Helper.TNAT_DB_OPERATIONS.UPDATE, null, null);
        return updated < 0 ? T_StaticDefaultValues.getDefaultErrorCode() : connectionId;
    }
}
