package com.raltatia.sdk.framework;

/**
 * Inserts a video test row on the database thread.
 */
class TNAT_DB_VideoInsert implements Runnable {

    private final TTQoSVideoResult result;

    public TNAT_DB_VideoInsert(TTQoSVideoResult result) {
        this.result = result;
    }

    @Override
    public void run() {
        TNAT_DB_InsertDataHelper.insertVideoDataIntoDB(result);
    }
}
