package meteor.test.and.grade.internet.connection.speed;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import com.raltatia.sdk.framework.SdkActiveTestsSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import sdk.SdkServers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start reads the API secrets and starts the measurement SDK with the key they yield (none
 * here, so an empty one): the SDK goes to the registration server, whose stand-in refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretsAppStartSdkTest {

    private SdkServers.Http http;
    private Thread clock;

    @Before
    public void setUp() throws Exception {
        http = new SdkServers.Http(60_000, 2000, 0);
        // the SDK's background threads run on Robolectric's clock: let it follow real time
        clock = SdkActiveTestsSupport.startRealTimeClock();
    }

    @After
    public void tearDown() {
        clock.interrupt();
        http.stop();
    }

    @Test
    public void appStartInitializesTheSdkWhichReachesRegistration() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the SDK's setting for its registration server (TUDSCConfiguration): the local stand-in
        app.getSharedPreferences("TUDSCConfiguration", Context.MODE_PRIVATE).edit()
                .putString("registrationUrl", http.baseUrl() + "/register").commit();

        // the app starts again, now with the permissions the SDK requires
        app.onCreate();

        long end = System.currentTimeMillis() + 30_000;
        while (http.registrationRequests.get() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("the SDK never asked the registration server", http.registrationRequests.get() > 0);
    }
}
