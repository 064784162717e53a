/*
 * Runnable that hands its RequestConfig to the target's listener. The listener is read when run
 * executes, not at construction, and the payload is dropped if it is null then.
 */
package app.task2;

import app.diagnostics.config.RequestConfig;
import app.location.LocationDataSource;

public final class DispatchTask implements Runnable {
    public final DispatchTarget callback;
    public final RequestConfig payload;

    public DispatchTask(DispatchTarget callback, RequestConfig payload) {
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public final void run() {
        LocationDataSource.Listener dest = this.callback.listener;
        if (dest != null) {
            dest.dispatch(this.payload);
        }
    }
}
