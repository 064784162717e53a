package crashlytics;

/** Files of a session that a DeferredLogger gives. */
public interface LogProvider {
}
