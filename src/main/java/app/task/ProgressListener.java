package app.task;

/**
 * Listener for task progress, keyed by task id. Results arrive as the base JobResult type rather
 * than a generic parameter.
 */
public interface ProgressListener {

    void onFinished(String taskId);

    void onResult(String taskId, JobResult result);

    void onFailure(String taskId, String error);

    void onUpdate(String taskId, JobResult result);

    void onStart(String taskId);

    // Default-argument helper: always reports a null result; the extra arguments are ignored.
    final class ListenerUtils {
        public static void notifyResult(ProgressListener listener, String taskId, JobResult result, int mask, Object marker) {
            listener.onResult(taskId, null);
        }
    }
}
