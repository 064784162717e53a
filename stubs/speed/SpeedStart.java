package speed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.job.SpeedTestService;
import app.tasks.TaskEngine;
import app.tasks.data.ConfigRepository;
import tasks.ConfigServer;
import tasks.ReportServer;

/**
 * Stands in for the device's part of a manual speed test under Robolectric: a local SpeedTestServer that the task
 * configuration's settings.speedTest.server points at, the configuration server (setting config_endpoint) that hands
 * the app that configuration with a report task pointing at the local report endpoint, the measurement service hosted
 * for binding and started by the intents the app sends it, and a device clock that follows the wall clock while the
 * test runs.
 */
public class SpeedStart {
    public final SpeedTestServer server;
    public final ReportServer reports;
    public final SpeedTestService service;
    private final ConfigServer config;
    private final SSLSocketFactory defaultSsl;
    private final Application app;
    private int startId;

    public SpeedStart(Application app, long maxLifeMs) throws Exception {
        this.app = app;
        server = new SpeedTestServer(maxLifeMs);
        reports = new ReportServer(maxLifeMs);
        // the report endpoint is trusted as the app's network security config trusts it on a device
        defaultSsl = ReportServer.trustAppCertificate(app);
        config = new ConfigServer("{\"settings\":{\"speedTest\":{\"server\":\""
                + server.url() + "\",\"numPings\":3,\"pingWaitTime\":10,\"downloadDurationFg\":1500,\"downloadThreads\":2,"
                + "\"uploadDurationFg\":1500,\"uploadThreads\":2}},"
                + "\"tasks\":[{\"id\":21,\"name\":\"report\",\"jobs\":[\"SEND_RESULTS\"],\"manualExecution\":true,"
                + "\"dataEndpoint\":\"" + reports.url() + "\"}]}", maxLifeMs);
        TaskEngine engine = TaskEngine.start(app);
        engine.getPreferences().edit().putString(ConfigRepository.KEY_CONFIG_ENDPOINT, config.url()).commit();
        engine.refresh();
        long end = System.currentTimeMillis() + 30_000;
        while (!engine.getConfigRepository().hasConfig() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        service = Robolectric.setupService(SpeedTestService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpeedTestService.class),
                service.onBind(null));
    }

    /**
     * Runs the main looper, with the clock moving along with the wall clock, and hands the service each intent that
     * starts it, until done holds or timeoutMs has passed.
     */
    public boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // frames come as the clock moves, as on a device, so the gauges' endless animations cannot hold the looper
        ShadowChoreographer.setPaused(true);
        long last = System.currentTimeMillis();
        long end = last + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getStringExtra(SpeedTestService.EXTRA_TASK) != null) {
                    service.onStartCommand(started, 0, ++startId);
                }
            }
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
        }
        return done.getAsBoolean();
    }

    public void stop() {
        server.stop();
        reports.stop();
        config.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSsl);
    }
}
