package speedtest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a speed test measured: byte counts over time, counted by the OS or by the test itself, and
 * for a latency test one item of round-trip samples per server.
 */
public class TrafficStats2 {

    public enum Source {
        OS_TRAFFIC,
        OTHER
    }

    /** The latency samples (ms) taken against one server. */
    public static class Item {
        public final String url;
        public final List<Float> samples = new ArrayList<>();

        public Item(String url) {
            this.url = url;
        }
    }

    public final int startNetworkType;
    public final int endNetworkType;
    public final List<Item> items;
    /** Time (ms) the DNS lookup of the first server took, null if none was made. */
    public Long dnsResult;

    public Source trafficSource = Source.OTHER;
    public long firstWriteDelay;
    public long osElapsed;
    public long osBytes;
    public long otherElapsed;
    public long otherBytes;
    public final List<long[]> osSamples = new ArrayList<>();
    public final List<long[]> otherSamples = new ArrayList<>();
    public String groupName;
    public String host;

    public TrafficStats2(int startNetworkType, int endNetworkType, List<Item> items) {
        this.startNetworkType = startNetworkType;
        this.endNetworkType = endNetworkType;
        this.items = items;
    }

    public synchronized void updateOsElapsed(long elapsed) {
        osElapsed = elapsed;
    }

    public synchronized void updateOsBytes(long bytes) {
        osBytes = bytes;
        osSamples.add(new long[]{osElapsed, bytes});
    }

    public synchronized void updateOtherElapsed(long elapsed) {
        otherElapsed = elapsed;
    }

    public synchronized void updateOtherBytes(long bytes) {
        otherBytes = bytes;
        otherSamples.add(new long[]{otherElapsed, bytes});
    }

    public synchronized long osSpeed() {
        return speed(osSamples, osBytes, osElapsed);
    }

    public synchronized long otherSpeed() {
        return speed(otherSamples, otherBytes, otherElapsed);
    }

    /** The measured speed in kbps of the source in use, -1 when nothing was measured. */
    public long speed() {
        return trafficSource == Source.OS_TRAFFIC ? osSpeed() : otherSpeed();
    }

    public long bytes() {
        return trafficSource == Source.OS_TRAFFIC ? osBytes : otherBytes;
    }

    /**
     * kbps (bits per ms) from the first third of the samples on, which leaves out the slow start;
     * with fewer than 3 samples the whole transfer counts.
     */
    static long speed(List<long[]> samples, long bytes, long elapsed) {
        int n = samples.size();
        if (n >= 3) {
            long[] from = samples.get(n / 3);
            long[] to = samples.get(n - 1);
            if (to[0] > from[0]) {
                return (to[1] - from[1]) * 8 / (to[0] - from[0]);
            }
        }
        return elapsed > 0 ? bytes * 8 / elapsed : -1;
    }

    /** The given percentile of the samples, null when there are none. */
    public static Float percentile(List<Float> samples, int percentile) {
        if (samples == null || samples.isEmpty()) {
            return null;
        }
        List<Float> sorted = new ArrayList<>(samples);
        Collections.sort(sorted);
        int index = (int) Math.ceil(percentile / 100.0 * sorted.size()) - 1;
        return sorted.get(Math.max(0, Math.min(index, sorted.size() - 1)));
    }
}
