package com.raltatia.sdk.framework;

import android.content.Intent;
import android.os.Build;

/**
 * The export of a running SDK, run from the network queue: stops the tests, closes the open
 * connection with an ExportStart row, then exports.
 */
class TNAT_SDK_ExportHelper implements Runnable {

    private static final String TAG = "TNAT_SDK_ExportHelper";

    private final boolean forceExport;
    private final boolean explicitStop;
    private final boolean isFirstTimer;

    public TNAT_SDK_ExportHelper(boolean forceExport, boolean explicitStop, boolean isFirstTimer) {
        this.forceExport = forceExport;
        this.explicitStop = explicitStop;
        this.isFirstTimer = isFirstTimer;
    }

    @Override
    public void run() {
        try {
            // the conditions may have changed while the export waited in the queue
            if (!TNAT_SDK_Helper.shouldExport(forceExport, explicitStop, isFirstTimer)) {
                broadcastExportComplete(false, explicitStop, false);
                return;
            }
            TNAT_INTERNAL_Globals.setExportPending(true);
            TNAT_SDK_Helper.stopQoS();
            TTQoSFileIO.setStopVideoTRTest(true);

            long nowSeconds = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
            TNAT_DB_UtilityFunctions.UpdateDeviceUploadTime(nowSeconds);
            int connectionId = TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(nowSeconds);
            if (connectionId != -1) {
                TNAT_SDK_Helper.insertPassiveTestQoSandAppDataOffQueue(nowSeconds * 1000, true,
                        TNAT_SDK_TEST_TRIGGER_ENUM.ExportStart, connectionId, null);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                TNAT_INTERNAL_Globals.getDbInstance().close();
            }
            TUExportDB.exportDatabase(TNAT_INTERNAL_Globals.getContext(), "TNData",
                    TNAT_INTERNAL_Globals.getDbInstance(), TNAT_INTERNAL_Globals.getDeploymentToken(), explicitStop);
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "Export from the queue failed.", e);
            broadcastExportComplete(false, explicitStop, false);
        }
    }

    public static void broadcastExportComplete(boolean success, boolean fromStart, boolean dbEmpty) {
        Intent intent = new Intent(TUSDKCallbacks.getExportComplete_Action());
        intent.putExtra(TUSDKCallbacks.getExportCompleteSuccess_Extra(), success);
        intent.putExtra(TUSDKCallbacks.getExportFromStart_Extra(), fromStart);
        intent.putExtra(TUSDKCallbacks.getExportDbEmpty_Extra(), dbEmpty);
        TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext()).sendBroadcast(intent);
    }
}
