package com.raltatia.sdk.framework;

import android.util.Log;

/**
 * The SDK's own log calls: written to the SDK logger (when set up) and to logcat.
 */
class TNAT_SDK_Logger {

    private static final long ERROR_COUNT_WINDOW_MS = 24L * 60L * 60L * 1000L;

    private static volatile TULogger logger = null;
    private static volatile boolean preferenceError = false;
    private static int errorCount = 0;
    private static long errorCountStart = 0;

    public static void setLogger(TULogger newLogger) {
        logger = newLogger;
    }

    public static void setIsPreferenceError(boolean isPreferenceError) {
        preferenceError = isPreferenceError;
    }

    static boolean isPreferenceError() {
        return preferenceError;
    }

    /** Starts a new count of errors once the last one began a day ago or more. */
    public static synchronized void resetErrorCountTrackingIfExpired(long nowMillis) {
        if (nowMillis - errorCountStart >= ERROR_COUNT_WINDOW_MS) {
            errorCount = 0;
            errorCountStart = nowMillis;
        }
    }

    public static void i(String tag, String message) {
        log(TUBaseLogCode.INFO.low, tag, message, (String) null);
    }

    public static void d(String tag, String message) {
        log(TUBaseLogCode.DEBUG.low, tag, message, (String) null);
    }

    public static void w(String tag, String message) {
        log(TUBaseLogCode.WARNING.low, tag, message, (String) null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        log(TUBaseLogCode.ERROR.low, tag, message, throwable);
    }

    public static void e(String tag, String message, String errorMessage) {
        log(TUBaseLogCode.ERROR.low, tag, message, errorMessage);
    }

    public static void log(int code, String tag, String message, Throwable throwable) {
        log(code, tag, message, throwable == null ? null : Log.getStackTraceString(throwable));
    }

    private static void log(int code, String tag, String message, String errorMessage) {
        if (TUBaseLogCode.isError(code)) {
            synchronized (TNAT_SDK_Logger.class) {
                errorCount++;
            }
        }
        if (TUBaseLogCode.isError(code) || TUBaseLogCode.isWarning(code)) {
            Log.w(tag, message + (errorMessage == null ? "" : " " + errorMessage));
        }
        TULogger current = logger;
        if (current != null) {
            current.log(code, tag, message, errorMessage);
        }
    }
}
