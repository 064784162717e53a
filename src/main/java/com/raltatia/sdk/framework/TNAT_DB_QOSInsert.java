package com.raltatia.sdk.framework;

import android.content.Intent;

/**
 * Inserts a QoS row on the database thread and tells the host about new QoS data.
 */
class TNAT_DB_QOSInsert implements Runnable {

    static final String NEW_QOS_DATA_ACTION = "TU: NEW_QOS_DATA";

    private final TNAT_SDK_QOS_Result result;

    public TNAT_DB_QOSInsert(TNAT_SDK_QOS_Result result) {
        this.result = result;
    }

    @Override
    public void run() {
        TNAT_DB_InsertDataHelper.insertQoSDataIntoDB(result);
    }

    /** The new row's start and end (s), whether it holds a throughput test and whether it succeeded. */
    public static void broadcastNewQoSDataIn(long start, long end, boolean throughput, boolean success) {
        Intent intent = new Intent(NEW_QOS_DATA_ACTION);
        intent.putExtra("start", start);
        intent.putExtra("end", end);
        intent.putExtra("throughput", throughput);
        intent.putExtra("success", success);
        TUBroadcastManager manager = TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.getContext());
        if (manager != null) {
            manager.sendBroadcast(intent);
        }
    }
}
