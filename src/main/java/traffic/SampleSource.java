package traffic;

import android.net.TrafficStats;
import android.os.Process;

import network.Sample;

/**
 * Reads this app's OS byte counter: kind 1 received bytes, kind 2 sent bytes.
 */
public class SampleSource {
    public final int kind;

    public SampleSource(int kind, Object unused) {
        this.kind = kind;
    }

    public Sample readSample() {
        int uid = Process.myUid();
        long bytes = kind == 2 ? TrafficStats.getUidTxBytes(uid) : TrafficStats.getUidRxBytes(uid);
        return new Sample(bytes == TrafficStats.UNSUPPORTED ? 0 : bytes);
    }
}
