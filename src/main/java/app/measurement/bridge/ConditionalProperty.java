package app.measurement.bridge;

/**
 * A conditional user property passed to and returned by MeasurementInterface.
 */
public final class ConditionalProperty {
}
