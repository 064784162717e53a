package app.measurement.bridge;

/**
 * A typed key of the measurement config store.
 */
public final class ConfigKey<T> {
}
