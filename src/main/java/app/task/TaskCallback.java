/*
 * Reports each stage of a task by id; success, completion and error also carry a location string.
 */
package app.task;

public interface TaskCallback<Result extends JobResult> {
    void onError(String taskId, String location, String error);

    void onSuccess(String taskId, String location, Result result);

    void onStarted(String taskId);

    void onComplete(String taskId, String location, Result result);

    void onProgress(String taskId, Result result);

    void onCancelled(String taskId);
}
