package app.measurement.bridge;

/**
 * An event handed to MeasurementInterface for dispatch or encoding.
 */
public final class EventParcel {
}
