package com.raltatia.sdk.framework;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Environment;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdk.ShadowDataDirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's periodic job: scheduled once the SDK is initialized, each run starts a stopped SDK
 * on the configuration applied behind the key check and then ends; a stop request stops the SDK
 * and cancels the job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDataDirectory.class)
public class SdkPeriodicJobTest {

    private Application app;
    private Thread clock;
    private TNAT_SDK_ConfigurationContainer applied;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        clock = SdkActiveTestsSupport.startRealTimeClock();
        // behind the key check: a "tu" section with a collection area (start() needs one) and the nat section
        new TUCPPSharedPreferences(app).putLatestConfiguration(TUDSCConfiguration.SECTION, new JSONObject()
                .put("enableCollectionLocationFilter", new JSONArray().put(new JSONArray().put(0).put(0).put(90).put(180))).toString());
        // the device's data partition with 4 GB free (start() checks it; these machines have no /data)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
        TNAT_INTERNAL_Globals.setContext(app);
        applied = SdkActiveTestsSupport.applyNatDefault(new JSONObject().put("exportFrequency", "360")
                .put("qos", new JSONObject().put("qosServerResponseTestUrl", "127.0.0.1")));
        assertTrue(TNAT_DB_UtilityFunctions.initializeDBs(false));
        TNAT_INTERNAL_Globals.setDeploymentToken("A-B-C");
        TNAT_SDK_Helper.setupLogging();
        TNAT_EXTERNAL_Globals.setisInitialized(true);
        TNAT_EXTERNAL_Globals.setRunning(false);
    }

    @After
    public void tearDown() {
        clock.interrupt();
    }

    /** Waits for the condition while the clock runs faster by fastForward each 50 ms. */
    private static void await(String what, Duration fastForward, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowSystemClock.advanceBy(fastForward);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void theJobStartsTheSdkOnTheAppliedConfigurationAndAStopCancelsIt() throws Exception {
        SDKStandard.startDataCollectionService(app);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertTrue(jobs.get(0).isPeriodic());
        assertEquals(15 * 60 * 1000L, jobs.get(0).getIntervalMillis());
        assertEquals(AnaSDKService.class.getName(), jobs.get(0).getService().getClassName());

        AnaSDKService service = Robolectric.setupService(AnaSDKService.class);
        service.onStartJob(null);
        await("the SDK runs", Duration.ZERO, TNAT_EXTERNAL_Globals::isRunning);
        assertEquals("STARTED", TNAT_INTERNAL_Preference.getSDKStatus(app));
        // no passive test ends it early here, so the job ends at its 30 s bound
        await("the job ends", Duration.ofSeconds(1), () -> shadowOf(service).getIsJobFinished());

        // start() builds its configuration anew from the holders the applied configuration filled
        TNAT_SDK_ConfigurationContainer started = TNAT_INTERNAL_Globals.getConfiguration();
        assertNotSame(applied, started);
        assertTrue(started.exportTimerEnabled);
        assertEquals(360, started.exportFrequency);
        assertEquals("127.0.0.1", started.defaultTestConfiguration.getQosServerResponseTestUrl());

        // the host stops data collection: the SDK stops and its periodic job is cancelled
        AnalyticsSDK.getInstance().stopDataCollection(app);
        await("the SDK stops", Duration.ZERO, () -> !TNAT_EXTERNAL_Globals.isRunning() && !TNAT_EXTERNAL_Globals.isInitialized());
        assertEquals("STOP", TNAT_INTERNAL_Preference.getSDKStatus(app));
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }
}
