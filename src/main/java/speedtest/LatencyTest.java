package speedtest;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;

/**
 * Measures round trips: numPings small HTTP requests to each server, waitMs apart; each sample is
 * the time from sending a request to its response.
 */
public class LatencyTest extends SpeedTest {

    public interface Listener {
        void onFinished();

        void onError(Exception e);
    }

    public Listener listener;
    public final List<String> urls;
    public final int numPings;
    public final int timeoutMs;
    public final long waitMs;
    public volatile boolean stopped;

    public LatencyTest(List<String> urls, int numPings, int timeoutMs, long waitMs) {
        this.urls = urls;
        this.numPings = numPings;
        this.timeoutMs = timeoutMs;
        this.waitMs = waitMs;
    }

    @Override
    public void start(Context context, final TrafficStats2 stats) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                measure(stats);
            }
        }, "latency-test").start();
    }

    public void measure(TrafficStats2 stats) {
        for (Observer observer : observers) observer.onStart(stats);
        try {
            for (String url : urls) {
                TrafficStats2.Item item = new TrafficStats2.Item(url);
                stats.items.add(item);
                if (stats.dnsResult == null) {
                    long before = System.nanoTime();
                    InetAddress.getByName(new URL(url).getHost());
                    stats.dnsResult = (System.nanoTime() - before) / 1000000L;
                }
                for (int i = 0; i < numPings && !stopped; i++) {
                    Float sample = ping(url);
                    if (sample != null) {
                        item.samples.add(sample);
                        for (Observer observer : observers) observer.onProgress(stats);
                        for (Observer observer : observers) observer.onResult(stats);
                    }
                    Thread.sleep(waitMs);
                }
            }
        } catch (Exception e) {
            Listener current = listener;
            if (current != null) current.onError(e);
        }
        for (Observer observer : observers) observer.onComplete(stats);
        Listener current = listener;
        if (current != null) current.onFinished();
    }

    /** One round trip in ms, null when the server did not answer in time. */
    public Float ping(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setUseCaches(false);
            long start = System.nanoTime();
            int code = conn.getResponseCode();
            float ms = (System.nanoTime() - start) / 1e6f;
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) in.close();
            return code == HttpURLConnection.HTTP_OK ? ms : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    public void stop() {
        stopped = true;
    }
}
