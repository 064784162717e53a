package app.measurement.bridge;

/**
 * Hands out a service object of the measurement library.
 */
public interface ServiceSupplier {
    Object getService();
}
