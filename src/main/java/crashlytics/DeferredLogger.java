/*
 * Logging contract covering per-name providers, enable checks, timestamped events with a payload,
 * and a user id.
 */
package crashlytics;

import model.EventPayload;

public interface DeferredLogger {
    LogProvider getProvider(String name);

    boolean hasProvider();

    boolean isEnabledFor(String name);

    void logEvent(String name, String value, long timestamp, EventPayload payload);

    void setUserId(String userId);
}
