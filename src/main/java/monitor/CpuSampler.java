package monitor;

/**
 * Samples CPU load while a measurement runs.
 */
public interface CpuSampler {
    void stop();
}
