/*
 * Callback for log output at info, warning and error levels.
 */
package app.log;

public interface LogCallback {
    void onInfo(String message);
    void onError(Throwable error);
    void onWarning(String message);
    void onException(String message, Exception exception);
}
