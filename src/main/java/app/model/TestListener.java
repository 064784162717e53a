/*
 * Receives a test's lifecycle events, progress and final TaskResult, or its error.
 */
package app.model;

public interface TestListener {
    void onStart();

    void onReady();

    void onError(Exception exception);

    void onUpdate(TaskResult testResult);

    void onSuccess(TaskResult testResult);

    void onComplete();

    void onStop();

    void onRetry();
}
