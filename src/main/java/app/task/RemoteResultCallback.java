/*
 * Reports a remote task ending in success, failure or cancellation.
 */
package app.task;

import app.model.TaskResult;

public interface RemoteResultCallback {

    void onSuccess(TaskResult result);

    void onFailure(TaskResult result);

    void onCancelled();
}
