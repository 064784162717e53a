package events;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import crashlytics.DeferredLogger;
import model.EventPayload;

/** Logs an event on the logger once it is available. */
public final class LogEventAction implements Deferred.DeferredHandler<DeferredLogger> {

    public final String name;
    public final String value;
    public final long timestamp;
    public final EventPayload payload;

    public LogEventAction(String name, String value, long timestamp, EventPayload payload) {
        this.name = name;
        this.value = value;
        this.timestamp = timestamp;
        this.payload = payload;
    }

    @Override
    public void handle(Provider<DeferredLogger> provider) {
        provider.get().logEvent(name, value, timestamp, payload);
    }
}
