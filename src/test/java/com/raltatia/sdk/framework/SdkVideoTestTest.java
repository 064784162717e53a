package com.raltatia.sdk.framework;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.SdkServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The video test plays a two-second clip from the local stand-in with ExoPlayer, its link first
 * resolved through the stand-in's video link retrieval endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkVideoTestTest {

    private Context context;
    private SdkServers.Http http;
    private Thread clock;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TNAT_INTERNAL_Globals.setContext(context);
        http = new SdkServers.Http(120_000, 2000, 0);
        clock = SdkActiveTestsSupport.startRealTimeClock();
        SdkActiveTestsSupport.applyNatDefault(new JSONObject());
    }

    @After
    public void tearDown() {
        clock.interrupt();
        http.stop();
    }

    @Test
    public void aResolvedVideoIsPlayedAndItsPlaybackMeasured() throws Exception {
        // type 10: a generic link that the retrieval server turns into the URL to play
        TTQoSVideoConfig video = new TTQoSVideoConfig(new JSONObject()
                .put("videoTestLink", "clip.webm").put("videoTestType", 10).put("videoTestTimeout", 20)
                .put("videoTestIdentifier", "local-clip"));
        boolean onWifi = TUConnectionInformation.isOnWifi(context, false);

        TTQoSVideoResult result = TTQoSTests.startVideoTest(context, video, http.baseUrl() + "/resolve", "A-B-C", onWifi);

        assertEquals(TTQoSTestStatusEnum.COMPLETED.getValue(), result.getTestStatus());
        assertTrue(result.isABR());
        // the player loads what it needs of the clip (here only the container head: this machine has
        // no decoder for its track), counted by the SDK's own data source
        assertTrue("bytes " + result.getBytesTransferred(), result.getBytesTransferred() > 0
                && result.getBytesTransferred() <= http.videoBytesSent.get());
        // the clip lasts two seconds
        assertTrue("played " + result.getPlaybackDuration(), result.getPlaybackDuration() >= 1800 && result.getPlaybackDuration() < 6000);
        assertTrue(result.getTestDuration() >= result.getPlaybackDuration());
        assertTrue(result.getVideoServers().contains("127.0.0.1"));
        long now = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
        assertTrue(now - TNAT_SDK_NetworkFilter.getLastVideoTestTimeInSeconds(context, "last_vtest_time") < 30);
    }
}
