/*
 * Adapts measurement events to an EventDelegate: onEvent passes the name, parameter, bundle and
 * timestamp through unchanged. A RemoteException from the delegate is caught and logged through
 * the owning AppMeasurementDynamiteService's logger, so it does not reach the caller; other
 * exceptions are not caught.
 */
package app.measurement.bridge;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import configstore.EventDelegate;

public final class EventListenerBridge implements AppEventListener {
    public final AppMeasurementDynamiteService service;
    public final EventDelegate delegate;

    public EventListenerBridge(AppMeasurementDynamiteService service, EventDelegate delegate) {
        this.service = service;
        this.delegate = delegate;
    }

    @Override
    public final void onEvent(String eventName, String param, Bundle bundle, long timestamp) {
        try {
            this.delegate.forwardEvent(eventName, param, bundle, timestamp);
        } catch (RemoteException exception) {
            com.google.android.gms.measurement.internal.d_2 logger = this.service.a;
            // With no logger present the failure is dropped without a trace.
            if (logger != null) {
                logger.b().i.d("Event listener threw exception", exception);
            }
        }
    }
}
