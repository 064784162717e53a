package app.measurement.bridge;

/**
 * Receives the results of MeasurementInterface calls.
 */
public interface MeasurementCallback {
}
