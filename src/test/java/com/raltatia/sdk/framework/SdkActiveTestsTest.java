package com.raltatia.sdk.framework;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.SdkServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The active QoS tests against the local stand-ins: an HTTP server held to 1 MB/s and a UDP echo
 * that answers after 20 ms, with the configuration applied as the DSC path applies it.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkActiveTestsTest {

    private static final long LINK_BYTES_PER_SECOND = 1_000_000L;

    private Context context;
    private SdkServers.Http http;
    private SdkServers.UdpEcho echo;
    private Thread clock;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TNAT_INTERNAL_Globals.setContext(context);
        http = new SdkServers.Http(120_000, 2000, LINK_BYTES_PER_SECOND);
        // the SDK sends its echo requests to port 10050, a constant of the code
        echo = new SdkServers.UdpEcho(10050, 20, 120_000);
        clock = SdkActiveTestsSupport.startRealTimeClock();
    }

    @After
    public void tearDown() {
        clock.interrupt();
        http.stop();
        echo.stop();
    }

    @Test
    public void throughputAndServerResponseResultsComeFromTheMeasuredTransfers() throws Exception {
        TNAT_SDK_ConfigurationContainer configuration = SdkActiveTestsSupport.applyNatDefault(
                new JSONObject().put("qos", SdkActiveTestsSupport.qosSection(http.baseUrl()))
                        .put("enableIcmpTestWithServerResponseTest", "false"));
        TTQoSDynamicTestContainer test = configuration.defaultTestConfiguration;
        test.setIcmpConfig(new TTQOSICMPConfig(configuration));
        long start = System.currentTimeMillis();

        TNAT_SDK_QOS_Result result = TTQoSTests.startActiveTest(context, TUConnectivityState.WIFI, start, test, 1,
                TNAT_SDK_TEST_TRIGGER_ENUM.OnThroughputTimer.getValue(), true, new TUSignalStrength(), null, false);

        TTQoSThroughputResult throughput = result.getTpResult();
        assertEquals(TTQoSTestStatusEnum.COMPLETED.getValue(), throughput.getDownloadTPStatus());
        assertEquals(TTQoSTestStatusEnum.COMPLETED.getValue(), throughput.getUploadTPStatus());
        assertEquals(http.bytesSent.get(), throughput.getDownloadBytes());
        assertEquals(http.bytesReceived.get(), throughput.getUploadBytes());
        assertEquals(throughput.getDownloadBytes() * 8.0 / throughput.getDownloadDuration(), throughput.getDownloadThroughput(), 0.001);
        // 1 MiB over a 1 MB/s link is about 8400 kbps
        assertTrue("download kbps " + throughput.getDownloadThroughput(),
                throughput.getDownloadThroughput() > 5000 && throughput.getDownloadThroughput() < 12000);
        assertTrue("upload kbps " + throughput.getUploadThroughput(),
                throughput.getUploadThroughput() > 5000 && throughput.getUploadThroughput() < 12000);

        TTQoSServerResponseResult serverResponse = result.getSrResult();
        assertEquals(TTQoSTestStatusEnum.COMPLETED.getValue(), serverResponse.getServerResponseStatus());
        assertEquals(10, echo.echoed.get());
        assertEquals(0, serverResponse.getPacketsLost());
        // half of a round trip of about 20 ms
        assertTrue("latency " + serverResponse.getAvgLat(), serverResponse.getAvgLat() >= 8 && serverResponse.getAvgLat() < 40);
        assertTrue(result.isSuccess());

        // the network filter reads these times back to space the next tests
        long startSeconds = TUUtilityFunctions.getCurrentTimeSecondsRounded(start);
        assertEquals(startSeconds, TNAT_SDK_NetworkFilter.getLastThroughputTestTimeInSeconds(context, "last_qos_test_1"));
        assertEquals(startSeconds, TNAT_SDK_NetworkFilter.getLastServerResponseTestTimeInSeconds(context));
        assertEquals(startSeconds, TNAT_SDK_NetworkFilter.getLastServerResponseTestTimeInSeconds(context, "last_sr_test_1"));
    }

    @Test
    public void withoutASystemPingTheIcmpTestEndsInErrorAndIsStoredSo() throws Exception {
        // the ICMP test that follows the server-response test, to this machine (which has no
        // /system/bin/ping)
        TNAT_SDK_ConfigurationContainer configuration = SdkActiveTestsSupport.applyNatDefault(
                new JSONObject().put("qos", SdkActiveTestsSupport.qosSection(http.baseUrl()).put("icmpTestUrl", "127.0.0.1"))
                        .put("enableIcmpTestWithServerResponseTest", "true"));
        TTQoSDynamicTestContainer test = configuration.defaultTestConfiguration;
        test.setIcmpConfig(new TTQOSICMPConfig(configuration));
        assertTrue(test.getIcmpConfig().isIcmpEnabled());

        TNAT_SDK_QOS_Result result = TTQoSTests.startActiveTest(context, TUConnectivityState.WIFI, System.currentTimeMillis(), test, 1,
                TNAT_SDK_TEST_TRIGGER_ENUM.OnServerResponseTimer.getValue(), false, new TUSignalStrength(), null, false);

        TTQoSPingResult ping = result.getPingResult();
        assertEquals(TTQoSTestStatusEnum.ERROR.getValue(), ping.getIcmpTestStatus());
        assertFalse(ping.isSuccess());
        assertEquals("127.0.0.1", ping.getIcmpServerUrl());
        // the server-response part of the same test still succeeds
        assertTrue(result.isSuccess());
        ContentValues row = TNAT_DBTABLE_QoS.createContentValues(result, result.getQosStartTime());
        assertEquals(TTQoSTestStatusEnum.ERROR.getValue(), (int) row.getAsInteger("icmp_icmp_test_status"));
        assertEquals(0, (int) row.getAsInteger("icmp_success"));
    }

    @Test
    public void aThroughputTestInsideItsDeltaOrOverItsQuotaIsSkipped() throws Exception {
        // one dynamic test of 1 MB each way, at most once an hour and within 3 MB a month
        SdkActiveTestsSupport.applyNatDefault(new JSONObject().put("qos", SdkActiveTestsSupport.qosSection(http.baseUrl())),
                new JSONArray().put(SdkActiveTestsSupport.dynamicTest("hourly", 3600, 3)));
        // the current connection as the connectivity receiver reads it
        TNAT_INTERNAL_Globals.setLastConnection(1, TUConnectivityReceiver.insertCurrentConnectionDataToObject(context,
                System.currentTimeMillis(), TUConnectionInformation.getConnectivityState(context)));
        TTQoSDynamicTestContainer test = TNAT_SDK_ActiveMeasurements.getTPTestConfiguration();
        assertNotNull(test);
        assertEquals(3L, test.getMonthlyQuota());

        // what ActiveTestRunnable records when it runs the test
        long nowSeconds = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
        assertTrue(TNAT_SDK_QoSTest_QuotaDeltaFilter.passesQuotaFilter(context, test, true));
        TNAT_SDK_QoSTEST_Preference.setLastTestTimeForTest(context, test.getUniqueId(), nowSeconds);
        assertNull("inside its delta", TNAT_SDK_ActiveMeasurements.getTPTestConfiguration());

        // an hour later the delta passes, but another 2 MB do not fit into the 3 MB quota
        TNAT_SDK_QoSTEST_Preference.setLastTestTimeForTest(context, test.getUniqueId(), nowSeconds - 3600);
        assertNull("over its quota", TNAT_SDK_ActiveMeasurements.getTPTestConfiguration());
    }
}
