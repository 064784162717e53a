package com.raltatia.sdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's log registry: loggers by reporting name, and the log calls of the utility classes,
 * which go to the "TNATLogs" logger once it exists.
 */
class TULog {

    private static final String SDK_LOGS = "TNATLogs";
    private static final Map<String, TULogger> loggers = new HashMap<>();

    public static synchronized TULogger init(TULoggerConfig config) {
        TULogger logger = loggers.get(config.getSdkReportingName());
        if (logger == null) {
            logger = new TULoggerImpl(config);
            loggers.put(config.getSdkReportingName(), logger);
        }
        return logger;
    }

    public static synchronized TULogger getLogger(String name) {
        return loggers.get(name);
    }

    public static void utilitiesLog(int code, String tag, String message, Throwable throwable) {
        TULogger logger = getLogger(SDK_LOGS);
        if (logger != null) {
            logger.log(code, tag, message, throwable == null ? null : android.util.Log.getStackTraceString(throwable));
        }
    }

    public static void warnSystemException(String tag, Exception exception, String message) {
        utilitiesLog(TUBaseLogCode.WARNING.low, tag, message, exception);
    }

    public static void concludeLogs() {
        TULogger logger = getLogger(SDK_LOGS);
        if (logger != null) {
            logger.concludeLogs();
        }
    }

    public static void exportAndClearLogs() {
        TULogger logger = getLogger(SDK_LOGS);
        if (logger != null) {
            logger.exportAndClearLogs();
        }
    }

    /** Whether the logger left logs to export (stored by TULoggerImpl.setPendingExportLogsPref). */
    public static boolean getPendingExportLogsPref(Context context) {
        return Boolean.parseBoolean(TUConfiguration.getValueFromPreferenceKey(context, "sharedPreferencePendingExportLogs"));
    }
}
