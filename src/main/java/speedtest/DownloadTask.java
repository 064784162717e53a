package speedtest;

import android.os.SystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;

import config.StopCondition;
import events.EventSink;
import util.Streams;

/**
 * Download half of a speed test: each worker reads the server's data on its own connection, asking
 * again when a response ends, until the test stops.
 */
public class DownloadTask extends BaseSpeedTest {
    public final Request request;
    public final EventSink eventSink;

    public DownloadTask(long duration, int connections, StopCondition stopCondition, Request request, EventSink eventSink) {
        super(duration, connections, stopCondition);
        this.request = request;
        this.eventSink = eventSink;
        this.speedTask = new SpeedTask(this, TestType.DOWNLOAD);
    }

    public Runnable worker() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    barrier.await();
                    if (!startRecorded.getAndSet(true)) {
                        startedAt = SystemClock.elapsedRealtime();
                    }
                    byte[] buffer = new byte[64 * 1024];
                    while (!stopped) {
                        HttpURLConnection conn = request.openConnection();
                        InputStream in = null;
                        try {
                            in = conn.getInputStream();
                            int read;
                            while (!stopped && (read = in.read(buffer)) != -1) {
                                count(read);
                                if (shouldStop(TestType.DOWNLOAD)) {
                                    stopTest(TestType.DOWNLOAD);
                                } else if (shouldAbort(TestType.DOWNLOAD)) {
                                    eventSink.record("DOWNLOAD_THRESHOLD_REACHED", null, SystemClock.elapsedRealtime() - startedAt);
                                    stopTest(TestType.DOWNLOAD);
                                }
                            }
                        } finally {
                            Streams.closeQuietly(in);
                            conn.disconnect();
                        }
                    }
                } catch (Exception e) {
                    eventSink.reportError(e, SystemClock.elapsedRealtime() - startedAt);
                }
            }
        };
    }

    /** Adds read bytes; the first read starts the clock that ends the test. */
    public void count(int read) {
        long bytes;
        synchronized (this) {
            totalBytes += read;
            bytes = totalBytes;
        }
        long time = SystemClock.elapsedRealtime();
        if (!monitorScheduled.getAndSet(true)) {
            stats.firstWriteDelay = time - startedAt;
            lastStamp = time;
            try {
                scheduler.schedule(speedTask, delay);
            } catch (IllegalStateException e) {
                // the test already ended
            }
            publishProgress();
        } else if (time - lastUpdate > 30L && !stopped) {
            lastUpdate = time;
            stats.updateOtherElapsed(time - lastStamp);
            stats.updateOtherBytes(bytes);
            publishProgress();
        }
    }

    @Override
    public String finish() {
        eventSink.record("STOP", null, SystemClock.elapsedRealtime() - startedAt);
        return eventSink.result();
    }
}
