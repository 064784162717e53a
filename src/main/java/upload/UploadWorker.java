/*
 * Runs one upload connection for an UploadTask. After the shared barrier it opens the connection,
 * applies the task's streaming setup, records the start, writes the request body and then streams
 * random data until the task stops or aborts. It then either reports the threshold event or drains
 * the response, closes the stream and disconnects, and on abort stops the test from a separate
 * timer thread.
 */
package upload;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BrokenBarrierException;

import events.Event;
import speedtest.BaseSpeedTest;
import speedtest.Request;
import speedtest.TrafficStats2;
import util.Streams;

public class UploadWorker implements Runnable {
    public final UploadTask task;
    public final TrafficStats2 stats;
    public final Request request;

    public UploadWorker(UploadTask task, Request request, TrafficStats2 stats) {
        this.task = task;
        this.request = request;
        this.stats = stats;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        String threadName = Thread.currentThread().getName();
        Event.EventParam[] eventParams = new Event.EventParam[] {new Event.EventParam("THREAD_NAME", threadName)};

        try {
            // Waiting here lets all workers and monitorTask start together.
            task.barrier.await();

            UploadTask.reportEvent(task, "THREAD_STARTED", eventParams);
            conn = request.openConnection();

            int defaultSize = task.isHighSpeed() ? 1024 * 1024 : 1024;
            task.configureChunkedStreaming(conn, defaultSize);

            // The buffer is 1 MiB in high-speed mode and 1 KiB otherwise; writeUploadData may
            // enlarge it.
            int size = task.isHighSpeed() ? 1024 * 1024 : 1024;
            task.configureStreamingForD(conn);
            task.configureStreamingForC(conn);
            // Called before openStream, so firstWriteDelay includes the time spent opening the
            // output stream.
            UploadTask.markStart(task);
            out = task.openStream(conn);

            task.writeRequestBody(request, out);
            task.writeUploadData(out, size, stats);

            if(task.thresholdReached.get()) {
                UploadTask.reportEvent(task, "UPLOAD_THRESHOLD_REACHED", eventParams);
            } else {
                UploadTask.readResponse(task, request, conn);
            }
        } catch (InterruptedException | BrokenBarrierException | IOException | IllegalArgumentException e) {
            task.eventSink.reportError(e, task.elapsedTime());
        } catch (Exception e) {
            if(task.errorListener != null)
                task.errorListener.onError(e);

            task.eventSink.reportError(e, task.elapsedTime());

        } finally {
            Streams.closeQuietly(out);

            if(conn != null) {
                conn.disconnect();
            }
        }

        // Reached after both success and failure, since the catches do not rethrow.
        UploadTask.reportEvent(task, "THREAD_FINISHED", eventParams);

        if(task.thresholdReached.get()) {
            // Schedule the test stop
            Timer timer = new Timer();
            TimerTask stopJob = new TimerTask() {
                @Override
                public void run() {
                    task.stopTest(BaseSpeedTest.TestType.UPLOAD);
                    timer.cancel();
                }
            };
            timer.schedule(stopJob, 0);
        }
    }
}
