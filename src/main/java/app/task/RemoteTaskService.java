/*
 * Client side of a remote task service: register requests, receive results through setCallback,
 * then unbind.
 */
package app.task;

import android.os.RemoteException;

import app.model.TaskRequest;

public interface RemoteTaskService {
    void unbind();

    void register(TaskRequest request) throws RemoteException;

    void setCallback(RemoteResultCallback listener);
}
