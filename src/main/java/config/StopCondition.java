package config;

/**
 * When a transfer test ends early: after maxBytes transferred (0 = no limit).
 */
public class StopCondition {
    public final long maxBytes;

    public StopCondition(long maxBytes) {
        this.maxBytes = maxBytes;
    }
}
