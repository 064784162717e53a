package network;

/**
 * The OS byte counter at one moment.
 */
public class Sample {
    public final long bytes;

    public Sample(long bytes) {
        this.bytes = bytes;
    }
}
