package remote;

import android.os.Binder;

import app.task.RemoteTaskService;

/**
 * Binder side of the video-test service: a bound client reaches the service's RemoteTaskService
 * through it (in-process, as the AIDL compiler's local stub would).
 */
public abstract class RemoteVideoStub extends Binder implements RemoteTaskService {
}
