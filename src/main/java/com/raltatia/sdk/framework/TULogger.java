package com.raltatia.sdk.framework;

/**
 * A log that the SDK writes to and exports (implemented by TULoggerImpl).
 */
abstract class TULogger {

    public abstract void log(int code, String tag, String message, String errorMessage);

    public abstract void clearLogs(boolean checkArchived, boolean keepArchivedLogs);

    public abstract void concludeLogs();

    public abstract void concludeLogsBlocking();

    public abstract void exportAndClearLogs();
}
