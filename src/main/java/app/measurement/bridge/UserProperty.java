package app.measurement.bridge;

/**
 * A user property passed to and returned by MeasurementInterface.
 */
public final class UserProperty {
}
