package speedtest;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

import config.StopCondition;
import traffic.SampleSource;

/**
 * A transfer test: connections worker threads and a monitor thread start together at the barrier;
 * speedTask ends the test once the duration has passed since the first sample.
 */
public abstract class BaseSpeedTest {

    public enum TestType {
        DOWNLOAD,
        UPLOAD
    }

    public interface ProgressListener {
        void onProgress(TrafficStats2 stats);
    }

    /** Settings of one transfer test. */
    public static class Config {
    }

    public final long duration;
    public final int connections;
    public final StopCondition stopCondition;
    public SpeedTask speedTask;
    public final AtomicBoolean startRecorded = new AtomicBoolean(false);
    public long startedAt;
    public CyclicBarrier barrier;
    public volatile boolean stopped;
    public long totalBytes;
    public long uploadedBytes;
    public final AtomicBoolean monitorScheduled = new AtomicBoolean(false);
    public final AtomicBoolean uploadMonitorScheduled = new AtomicBoolean(false);
    public long lastCheck;
    public long lastUpdate;
    public long lastStamp;
    public ProgressListener progressListener;
    public final TrafficStats2 stats = new TrafficStats2(0, 0, new ArrayList<TrafficStats2.Item>());
    public final Timer scheduler = new Timer("speed-test-timer", true);
    public final long delay;
    public SampleSource sampleSource;
    public final Random random = new Random();
    public boolean highSpeed;

    public BaseSpeedTest(long duration, int connections, StopCondition stopCondition) {
        this.duration = duration;
        this.connections = connections;
        this.stopCondition = stopCondition;
        this.delay = duration;
    }

    /**
     * Runs the workers, and the monitor of the OS byte counters when one is given (at high speed),
     * each on its own thread, until the test ends.
     */
    public String run(List<Runnable> workers, Runnable monitor) throws InterruptedException {
        List<Thread> threads = new ArrayList<>();
        for (Runnable worker : workers) {
            threads.add(new Thread(worker, "speed-test-worker"));
        }
        if (monitor != null) {
            threads.add(new Thread(monitor, "speed-test-monitor"));
        }
        stats.trafficSource = monitor != null ? TrafficStats2.Source.OS_TRAFFIC : TrafficStats2.Source.OTHER;
        // the workers and the monitor meet at the barrier
        barrier = new CyclicBarrier(threads.size());
        for (Thread thread : threads) thread.start();
        for (Thread thread : threads) thread.join(duration * 3 + 30000);
        stopTest(null);
        return finish();
    }

    public boolean isHighSpeed() {
        return highSpeed;
    }

    public void publishProgress() {
        if (progressListener != null) {
            progressListener.onProgress(stats);
        }
    }

    /** True once the duration has passed since the transfer started. */
    public boolean shouldStop(TestType type) {
        return startRecorded.get() && SystemClock.elapsedRealtime() - startedAt >= duration;
    }

    /** True once more bytes than the stop condition allows went over the line. */
    public boolean shouldAbort(TestType type) {
        long bytes = type == TestType.UPLOAD ? uploadedBytes : totalBytes;
        return stopCondition != null && stopCondition.maxBytes > 0 && bytes >= stopCondition.maxBytes;
    }

    public void stopMonitors() {
        stopped = true;
    }

    public void closeResources() {
        scheduler.cancel();
    }

    public void stopTest(TestType type) {
        stopMonitors();
        closeResources();
        publishProgress();
    }

    public abstract String finish();
}
