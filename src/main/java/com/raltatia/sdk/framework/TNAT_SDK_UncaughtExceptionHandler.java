package com.raltatia.sdk.framework;

/**
 * Catches what escapes the SDK's own threads, so that a failing test thread is logged instead of
 * taking the host application down.
 */
class TNAT_SDK_UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "TNAT_SDK_UncaughtExceptionHandler";
    private static final TNAT_SDK_UncaughtExceptionHandler instance = new TNAT_SDK_UncaughtExceptionHandler();

    private TNAT_SDK_UncaughtExceptionHandler() {}

    public static TNAT_SDK_UncaughtExceptionHandler getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG, "Uncaught exception in thread " + thread.getName(), throwable);
        } catch (Throwable ignored) {
            // logging itself failed: nothing left to report to
        }
    }
}
