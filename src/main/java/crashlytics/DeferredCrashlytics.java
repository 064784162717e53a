/*
 * DeferredLogger that passes work to another DeferredLogger, which arrives later through a
 * DeferredHandle. The write calls, setUserId and logEvent, are wrapped as actions and handed to
 * the handle's onAvailable. The read calls use providerRef instead and answer with the no-op
 * provider or false while it holds null.
 */
package crashlytics;

import support.DeferredStringAction;

import java.util.concurrent.atomic.AtomicReference;

import observers.LocationObserver;

import components.LazyDeferredProvider;

import events.LogEventAction;

import inject.DeferredHandle;

import model.EventPayload;

public final class DeferredCrashlytics implements DeferredLogger {
    public static final LogProvider NO_OP_PROVIDER = new NoOpProvider();
    public final DeferredHandle<DeferredLogger> deferredDelegate;
    /**
     * Starts null, and every read call treats null as meaning no logger is present.
     */
    public final AtomicReference<DeferredLogger> providerRef = new AtomicReference<>(null);

    public static final class NoOpProvider implements LogProvider {
    }

    public DeferredCrashlytics(DeferredHandle<DeferredLogger> deferred) {
        // The handle is cast to LazyDeferredProvider here and in each write call, so any other
        // DeferredHandle type throws ClassCastException.
        this.deferredDelegate = deferred;
        ((LazyDeferredProvider) deferred).onAvailable(new LocationObserver(this));
    }

    @Override
    public void setUserId(String userId) {
        ((LazyDeferredProvider) this.deferredDelegate).onAvailable(new DeferredStringAction(userId, 2));
    }

    @Override
    public LogProvider getProvider(String name) {
        // Read once into a local so the null check and the call use the same logger even if the
        // reference changes between them.
        DeferredLogger deferredLogger = this.providerRef.get();
        return deferredLogger == null ? NO_OP_PROVIDER : deferredLogger.getProvider(name);
    }

    @Override
    public boolean hasProvider() {
        DeferredLogger deferredLogger = this.providerRef.get();
        return deferredLogger != null && deferredLogger.hasProvider();
    }

    @Override
    public boolean isEnabledFor(String name) {
        DeferredLogger deferredLogger = this.providerRef.get();
        return deferredLogger != null && deferredLogger.isEnabledFor(name);
    }

    @Override
    public void logEvent(String name, String value, long timestamp, EventPayload payload) {
        ((LazyDeferredProvider) this.deferredDelegate).onAvailable(new LogEventAction(name, value, timestamp, payload));
    }
}
