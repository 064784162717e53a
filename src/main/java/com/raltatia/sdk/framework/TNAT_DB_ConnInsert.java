package com.raltatia.sdk.framework;

import android.os.Bundle;

/**
 * Ends the open connection, inserts a connection row, makes it the SDK's current connection,
 * resumes QoS and runs the test its start calls for (OnStart, OnExport or ConnectionChange).
 */
class TNAT_DB_ConnInsert implements Runnable {

    private final TUConnection_Result_Container connection;

    public TNAT_DB_ConnInsert(TUConnection_Result_Container connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            // the open connection ends where this one starts (ConnectionEnd row once this one is recorded)
            long startSeconds = TUUtilityFunctions.getCurrentTimeSecondsRounded(connection.getSCTS());
            int previousId = TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(startSeconds);
            Bundle result = TNAT_DB_InsertDataHelper.insertConnectionDataIntoDB(connection);
            if (result.getBoolean("Success", false)) {
                TNAT_INTERNAL_Globals.setLastConnection(result.getInt("CONN_ID"), connection);
                if (previousId != -1) {
                    TNAT_SDK_Helper.insertPassiveTestQoSandAppDataOffQueue(connection.getSCTS(), true,
                            TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd, previousId, null);
                }
                TNAT_SDK_TEST_TRIGGER_ENUM trigger = connection.isFromStart() ? TNAT_SDK_TEST_TRIGGER_ENUM.OnStart
                        : connection.isAfterExport() ? TNAT_SDK_TEST_TRIGGER_ENUM.OnExport
                        : TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange;
                // the change is recorded, so the tests the connectivity receiver halted may run again
                TNAT_SDK_Helper.startQoS();
                TNAT_SDK_Helper.startQOSTest(trigger, connection.getSCTS());
            }
        } finally {
            TNAT_INTERNAL_Globals.setConnectionEntryPending(false);
        }
    }
}
