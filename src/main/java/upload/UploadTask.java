/*
 * Runs the upload phase of a speed test on top of BaseSpeedTest. Each UploadWorker thread sets up
 * its HttpURLConnection through the configure methods, and writeUploadData then streams random
 * bytes until shouldStop or shouldAbort ends the loop, adding to uploadedBytes under the task's
 * lock. Alongside this, monitorTask waits on the same barrier as the workers and polls the sample
 * source at most every 30 ms, adding byte deltas to totalBytes. Each loop flips its own
 * AtomicBoolean once to schedule speedTask, then feeds stats and publishes progress. finish stops
 * the samplers and returns the event sink's result.
 */
package upload;

import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.atomic.AtomicBoolean;

import config.StopCondition;
import events.Event;
import events.EventSink;
import monitor.CpuSampler;
import monitor.MonitorSampler;
import network.Sample;
import speedtest.BaseSpeedTest;
import speedtest.BodyRequest;
import speedtest.Request;
import speedtest.SpeedTask;
import speedtest.TrafficStats2;
import traffic.SampleSource;
import speedtest.StreamingRequest;
import speedtest.DownloadRequest;
import util.Streams;

public class UploadTask extends BaseSpeedTest {

    public Config config;
    public EventSink eventSink;
    public final int streamingMode;
    public final int chunkSize;
    public final UploadTask.ErrorListener errorListener;
    /**
     * Equals 512 * 100 * 1024 = 52,428,800 bytes, and is added to the announced Content-Length
     * whenever either configure method picks chunked mode.
     */
    public final long startTotalSize = 512 * 100 * 1024L;   // Marge ajoutée au Content-Length annoncé
    public final int postStreamingMode;
    public final int postChunkSize;
    public Request request;

    public CpuSampler cpuSampler;
    public MonitorSampler monitorSampler;

    /**
     * This is the base of elapsedTime. While it stays 0, elapsedTime returns
     * SystemClock.elapsedRealtime() unchanged.
     */
    public long startTime = 0L;

    /**
     * Set by writeUploadData when shouldAbort fires. UploadWorker then skips reading the response
     * and schedules stopTest.
     */
    public AtomicBoolean thresholdReached = new AtomicBoolean(false);

    public UploadTask(long duration, int connections, StopCondition stopCondition,
                      Config config, EventSink eventSink, CpuSampler cpuSampler, MonitorSampler monitorSampler, int streamingMode, int chunkSize, int postStreamingMode, int postChunkSize, ErrorListener errorListener) {
        super(duration, connections, stopCondition);
        this.config = config;
        this.eventSink = eventSink;
        this.cpuSampler = cpuSampler;
        this.monitorSampler = monitorSampler;
        this.errorListener = errorListener;
        this.speedTask = new SpeedTask(this, TestType.UPLOAD);
        this.streamingMode = streamingMode;
        this.chunkSize = chunkSize;
        this.postStreamingMode = postStreamingMode;
        this.postChunkSize = postChunkSize;
    }

    /**
     * Stamps each event with elapsedTime, so all records share the task clock.
     */
    public static void reportEvent(UploadTask task, String event, Event.EventParam[] params) {
        task.eventSink.record(event, params, task.elapsedTime());
    }

    public static void markStart(UploadTask task) {
        // getAndSet lets only the first caller across all workers record startedAt, which
        // writeUploadData later uses for firstWriteDelay.
        if (!task.startRecorded.getAndSet(true)) {
            task.startedAt = SystemClock.elapsedRealtime();
        }
    }

    public static void readResponse(UploadTask task, Request request, HttpURLConnection conn) {
        // Only DownloadRequest responses are read; for other request types the response is left
        // unread.
        if (request instanceof DownloadRequest) {
            BufferedReader reader = null;
            try {
                // For 4xx and 5xx statuses HttpURLConnection.getInputStream throws, so non-200
                // responses are drained from the error stream instead.
                BufferedInputStream in = conn.getResponseCode() != 200
                        ? new BufferedInputStream(conn.getErrorStream())
                        : new BufferedInputStream(conn.getInputStream());
                conn.getResponseMessage();
                reader = new BufferedReader(new InputStreamReader(in));
                // Drain the response
                while (reader.readLine() != null) {}
            } catch (Exception e) {
                // A failure while draining is only reported, and the caller carries on.
                task.eventSink.reportError(e, task.elapsedTime());
            } finally {
                Streams.closeQuietly(reader);
            }
        }
    }

    @Override
    public String finish() {
        // Both samplers are optional and may be null.
        if(cpuSampler != null)
            cpuSampler.stop();

        if(monitorSampler != null)
            monitorSampler.stop();

        eventSink.record("STOP", null, elapsedTime());
        return eventSink.result();
    }

    /**
     * Waits on the shared barrier so that polling starts together with the workers. On
     * interruption or a broken barrier it reports the error and restores the interrupt flag.
     */
    public Runnable monitorTask = new Runnable() {
        @Override
        public void run() {
            try {
                barrier.await();
                monitorProgress();
            } catch (InterruptedException | BrokenBarrierException e) {
                eventSink.reportError(e, elapsedTime());
                Thread.currentThread().interrupt();
            }
        }
    };

    public void monitorProgress() {
        // Starting at 0 makes the first pass sample at once, because the boot-relative clock is
        // already past 30 ms.
        long elapsed = 0L;

        Sample source = getSampler();
        while(!Thread.currentThread().isInterrupted() && !stopped) {
            long now = SystemClock.elapsedRealtime();
            if(now > elapsed + 30L) {
                elapsed = now;
                Sample sample = this.getSampler();
                // This is the byte delta since the previous sample; for example, readings of 5,000
                // then 9,000 add 4,000 to totalBytes.
                long bytes = sample.bytes - source.bytes;

                // totalBytes is guarded by the task's monitor, just as uploadedBytes is in
                // writeUploadData.
                synchronized (this) {
                    totalBytes += bytes;
                }
                source = sample;

                // Only the first pass that flips monitorScheduled notifies the listener and
                // schedules speedTask after delay, and lastCheck becomes the origin for osElapsed.
                if(!monitorScheduled.getAndSet(true) && !stopped) {
                    lastCheck = elapsed;

                    if(progressListener != null)
                        progressListener.onProgress(stats);

                    scheduler.schedule(speedTask, delay);
                } else {
                    // Later passes refresh the OS elapsed time and byte count, and publish
                    // progress once osElapsed reaches 1.
                    lastUpdate = SystemClock.elapsedRealtime();

                    stats.updateOsElapsed(elapsed - lastCheck);
                    stats.updateOsBytes(totalBytes);

                    if(stats.osElapsed >= 1)
                        publishProgress();
                }
            }
        }
    }

    public Sample getSampler() {
        // Created lazily on first use and then reused for every later sample.
        if(sampleSource == null)
            sampleSource = new SampleSource(2, null);
        return sampleSource.readSample();
    }

    public DataOutputStream openStream(HttpURLConnection conn) throws IOException {
        OutputStream out = conn.getOutputStream();
        return new DataOutputStream(out);
    }

    /**
     * Only a DownloadRequest gets chunked mode here; BodyRequest and StreamingRequest are set up
     * by the two configureStreaming methods.
     */
    public void configureChunkedStreaming(HttpURLConnection conn, int chunkSize) {
        if(request instanceof DownloadRequest)
            conn.setChunkedStreamingMode(chunkSize);
    }

    public void configureStreamingForC(HttpURLConnection conn) {
        if(request instanceof StreamingRequest) {
            // Mode 1 declares the maximum int as a fixed length. Mode 0 uses chunked mode with
            // postChunkSize and announces startTotalSize as Content-Length. Any other value leaves
            // the connection's mode unchanged.
            if(postStreamingMode == 1)
                conn.setFixedLengthStreamingMode(Integer.MAX_VALUE);
            if(postStreamingMode == 0) {
                conn.setChunkedStreamingMode(this.postChunkSize);
                conn.setRequestProperty("Content-Length", String.valueOf(this.startTotalSize));
            }
        }
    }

    public void configureStreamingForD(HttpURLConnection conn) {
        if(request instanceof BodyRequest) {
            // Same modes as configureStreamingForC, but driven by streamingMode and chunkSize for
            // a BodyRequest.
            if(streamingMode == 1)
                conn.setFixedLengthStreamingMode(Integer.MAX_VALUE);
            if(streamingMode == 0) {
                conn.setChunkedStreamingMode(chunkSize);
                BodyRequest req = (BodyRequest) request;
                long bodyLength = req.getBody().length();
                long signageLength = req.getTrailer().length();
                // The announced length adds the body and trailer character counts to
                // startTotalSize; for example, 100 + 20 + 52,428,800 = 52,428,920.
                conn.setRequestProperty("Content-Length", String.valueOf(bodyLength + signageLength + this.startTotalSize));
            }
        }
    }

    public void writeUploadData(DataOutputStream dos, int size, TrafficStats2 stats) throws IOException {
        // One random buffer is reused for every write and refilled only when its size changes.
        byte[] data = new byte[size];
        random.nextBytes(data);
        while(!Thread.currentThread().isInterrupted() && !stopped) {

            dos.write(data);

            // Each write counts the full buffer length toward uploadedBytes.
            long totalBytesSent = data.length;
            synchronized (this) {
                uploadedBytes += totalBytesSent;
            }

            long time = SystemClock.elapsedRealtime();
            // The first write across all workers records firstWriteDelay from startedAt and sets
            // lastStamp, the origin for otherElapsed. Outside high-speed mode it also notifies the
            // listener and schedules speedTask.
            if (!uploadMonitorScheduled.getAndSet(true) && !stopped) {
                this.stats.firstWriteDelay = time - startedAt;
                lastStamp = time;

                if (!isHighSpeed()) {
                    if (progressListener != null) {
                        progressListener.onProgress(this.stats);
                    }

                    scheduler.schedule(speedTask, delay);
                }
            } else if (time - lastUpdate > 30L && !stopped) {
                lastUpdate = SystemClock.elapsedRealtime();

                this.stats.updateOtherElapsed(time - lastStamp);
                this.stats.updateOtherBytes(uploadedBytes);

                if (this.stats.otherElapsed >= 1 && !isHighSpeed())
                    publishProgress();
            }

            // Speed comes from the stats argument, which picks OS or other counters by its
            // trafficSource. It stays -1 until elapsed exceeds 50 and more than 3 samples exist,
            // and with 10 or more samples the stats' own speed method replaces bytes * 8 /
            // elapsed.
            if (!isHighSpeed()) {
                long speed = -1;
                if (stats.trafficSource == TrafficStats2.Source.OS_TRAFFIC) {
                    if (stats.osElapsed > 50) {
                        if (stats.osSamples.size() >= 10)
                            speed = stats.osSpeed();
                        else if (stats.osSamples.size() > 3)
                            speed = stats.osBytes * 8 / stats.osElapsed;
                    }
                } else {
                    if (stats.otherElapsed > 50) {
                        if (stats.otherSamples.size() >= 10)
                            speed = stats.otherSpeed();
                        else if (stats.otherSamples.size() > 3)
                            speed = stats.otherBytes * 8 / stats.otherElapsed;
                    }
                }

                // Each tier applies only when the current buffer is smaller, so apart from the 1
                // MiB top tier the buffer never shrinks. For example, 40,000 bytes over 100 gives
                // 40,000 * 8 / 100 = 3,200, which is above 1000, so a 1 KiB buffer grows to 512
                // KiB. A speed of -1 keeps the current size.
                int newSize = 1024 * 256;
                if (speed > 10000)
                    newSize = 1024 * 1024;
                else if (speed > 1000 && size < 1024 * 512)
                    newSize = 1024 * 512;
                else if (speed > 500 && size < 1024 * 256)
                    newSize = 1024 * 256;
                else if (speed > 250 && size < 1024 * 128)
                    newSize = 1024 * 128;
                else if (speed > 125 && size < 1024 * 64)
                    newSize = 1024 * 64;
                else if (speed > 50 && size < 1024 * 32)
                    newSize = 1024 * 32;
                else if (speed > 10 && size < 1024 * 16)
                    newSize = 1024 * 16;
                else if (speed > 1 && size < 1024 * 8)
                    newSize = 1024 * 8;
                else
                    newSize = size;

                if (size != newSize) {
                    size = newSize;
                    data = new byte[size];
                    random.nextBytes(data);
                }
            }

            // On a normal stop, the monitors and resources are closed and speedTask is scheduled
            // with no delay. An IllegalStateException from the scheduler is ignored so that the
            // loop still exits.
            if (shouldStop(TestType.UPLOAD)) {
                stopMonitors();

                closeResources();
                try {
                    scheduler.schedule(speedTask, 0);
                } catch (IllegalStateException e) {
                }
                break;
            } else if (shouldAbort(TestType.UPLOAD)) {
                thresholdReached.set(true);
                break;
            }
        } // end while
    }

    /**
     * Écriture du corps de la requête.
     * @param request La requête
     * @param out Le flux de sortie
     */
    public void writeRequestBody(Request request, DataOutputStream out) throws IOException {
        // Only a BodyRequest has a leading body, encoded with the platform default charset and
        // written before the random data.
        if(request instanceof BodyRequest) {
            out.write(((BodyRequest) request).getBody().getBytes());
        }
    }

    public final long elapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * Receives the exceptions from UploadWorker.run that fall outside the interruption, barrier,
     * I/O and argument errors, which are only reported.
     */
    public interface ErrorListener {
        void onError(Exception e);
    }

}
