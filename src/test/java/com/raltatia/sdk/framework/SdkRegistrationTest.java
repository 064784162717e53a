package com.raltatia.sdk.framework;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import sdk.SdkServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host starts the SDK through its public entry; the registration stand-in refuses the key, the
 * SDK retries as coded and then reports that it did not start.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRegistrationTest {

    private SdkServers.Http http;
    private Thread clock;

    @Before
    public void setUp() throws Exception {
        http = new SdkServers.Http(60_000, 2000, 0);
        // a fresh process: not initialized, not running
        TNAT_EXTERNAL_Globals.setisInitialized(false);
        TNAT_EXTERNAL_Globals.setRunning(false);
        clock = SdkActiveTestsSupport.startRealTimeClock();
    }

    @After
    public void tearDown() {
        clock.interrupt();
        http.stop();
    }

    @Test
    public void aRefusedRegistrationIsRetriedAndTheSdkDoesNotStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the app's setting for the registration server: the local stand-in
        app.getSharedPreferences(TUDSCConfiguration.SETTINGS_FILE, Context.MODE_PRIVATE).edit()
                .putString("registrationUrl", http.baseUrl() + "/register").commit();
        final AtomicReference<Boolean> keyStatus = new AtomicReference<>();
        AnalyticsSDK sdk = AnalyticsSDK.getInstance();
        sdk.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                keyStatus.set(intent.getBooleanExtra("SdkDeploymentKeyStatusExtra", true));
            }
        }, new IntentFilter("SdkDeploymentKeyBroadcast"));

        sdk.initialize(app, "local-api-key");
        sdk.startDataCollection(app);

        long end = System.currentTimeMillis() + 30_000;
        while (keyStatus.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no key status broadcast", keyStatus.get());
        assertFalse(keyStatus.get());
        // the first request and the two coded retries
        assertEquals(3, http.registrationRequests.get());
        assertTrue(TUConfiguration.getCheckedDeploymentKey(app) == null);
    }
}
