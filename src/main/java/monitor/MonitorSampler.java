package monitor;

/**
 * Samples device state while a measurement runs.
 */
public interface MonitorSampler {
    void stop();
}
