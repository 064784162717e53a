package app.measurement.bridge;

/**
 * The measurement config store's keys.
 */
public final class ConfigKeys {
    public static final ConfigKey<Long> SERVICE_KEY = new ConfigKey<>();
}
