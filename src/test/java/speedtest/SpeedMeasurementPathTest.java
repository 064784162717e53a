package speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.job.SpeedTestService;
import app.tasks.TaskEngine;
import locator.ServiceLocator;
import speed.SpeedTestServer;

/**
 * The manual speed test from SpeedTestApi through the measurement service and the task engine's
 * jobs to the local speed-test server, and its phases and results back.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedMeasurementPathTest {
    private SpeedTestServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void manualTestMeasuresTheLocalServer() throws Exception {
        server = new SpeedTestServer(120_000);
        Application app = RuntimeEnvironment.getApplication();
        TaskEngine.start(app).getConfigUpdateTask().applyConfig("{\"settings\":{\"speedTest\":{\"server\":\"" + server.url()
                + "\",\"numPings\":3,\"pingWaitTime\":10,\"downloadDurationFg\":1500,\"downloadThreads\":2,"
                + "\"uploadDurationFg\":1500,\"uploadThreads\":2}}}");
        SpeedTestService service = Robolectric.setupService(SpeedTestService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpeedTestService.class), service.onBind(null));

        List<SpeedTestState> states = new CopyOnWriteArrayList<>();
        AtomicReference<SpeedTestResultParcel> lastResult = new AtomicReference<>();
        SpeedTestApi api = ServiceLocator.get(SpeedTestApi.class);
        api.setListener(new SpeedTestApi.StateListener() {
            @Override
            public void onStateChanged(SpeedTestState state, SpeedTestResultParcel result) {
                states.add(state);
                lastResult.set(result);
            }
        });
        api.bind(app);
        ShadowLooper.idleMainLooper();
        assertTrue(api.start());
        // the start request is the started-service intent that names a task; the service runs it
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getStringExtra(SpeedTestService.EXTRA_TASK) == null);
        String task = started.getStringExtra(SpeedTestService.EXTRA_TASK);
        Thread run = new Thread(() -> service.runTask(task), "service-task");
        run.start();

        // until the service has told the end of the task, the device clock moves along with the wall clock
        long end = System.currentTimeMillis() + 60_000;
        long last = System.currentTimeMillis();
        while (run.isAlive() && System.currentTimeMillis() < end) {
            run.join(20);
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
        }

        assertEquals(SpeedTestState.PING_RUNNING, states.get(0));
        assertTrue(states.toString(), states.indexOf(SpeedTestState.DOWNLOAD_PREPARING) > 0);
        assertTrue(states.toString(), states.indexOf(SpeedTestState.UPLOAD_PREPARING) > states.indexOf(SpeedTestState.DOWNLOAD_PREPARING));
        assertTrue(states.toString(), states.indexOf(SpeedTestState.UPLOAD_FINISHED) > states.indexOf(SpeedTestState.UPLOAD_PREPARING));
        assertEquals(states.size() - 1, states.indexOf(SpeedTestState.COMPLETED));

        SpeedTestResultParcel result = lastResult.get();
        assertTrue(result.getDownloadSpeed() > 0 && result.getDownloadBytes() > 0);
        assertTrue(result.getUploadSpeed() > 0 && result.getUploadBytes() > 0);
        assertTrue(server.bytesSent.get() >= result.getDownloadBytes());
        assertTrue(server.bytesReceived.get() > 0);
        assertEquals("127.0.0.1", result.getPublicIp());
        assertTrue(result.getPingDone() || server.pings.get() > 0);
        api.unbind(app);
    }
}
