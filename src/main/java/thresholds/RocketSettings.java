package thresholds;

/**
 * When a result counts as a "rocket": latency at most maxLatency ms and speeds at least the given
 * kbps, if enabled.
 */
public class RocketSettings {
    public final boolean enabled;
    public final long maxLatency;
    public final long minDownload;
    public final long minUpload;

    public RocketSettings(boolean enabled, long maxLatency, long minDownload, long minUpload) {
        this.enabled = enabled;
        this.maxLatency = maxLatency;
        this.minDownload = minDownload;
        this.minUpload = minUpload;
    }
}
