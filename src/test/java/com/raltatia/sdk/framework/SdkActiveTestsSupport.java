package com.raltatia.sdk.framework;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * What the active-test tests share: a clock that follows real time (Robolectric's SystemClock
 * stands still otherwise, and the SDK measures transfers with it) and the configuration applied
 * the way the DSC path applies a downloaded "nat" section, behind the key check.
 */
public final class SdkActiveTestsSupport {

    private SdkActiveTestsSupport() {}

    /** Advances Robolectric's clock by the real time that passed, until interrupted. */
    public static Thread startRealTimeClock() {
        Thread ticker = new Thread(() -> {
            Instant last = Instant.now();
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
                Instant now = Instant.now();
                long micros = Duration.between(last, now).toNanos() / 1000;
                if (micros > 0) {
                    ShadowSystemClock.advanceBy(Duration.ofNanos(micros * 1000));
                    last = last.plusNanos(micros * 1000);
                }
            }
        }, "real-time-clock");
        ticker.setDaemon(true);
        ticker.start();
        return ticker;
    }

    /** Stores the "default" nat configuration as the DSC path does and builds the container from it. */
    static TNAT_SDK_ConfigurationContainer applyNatDefault(JSONObject natDefault) {
        return applyNatDefault(natDefault, null);
    }

    /** The same with the "dynamic" test list of the nat section. */
    static TNAT_SDK_ConfigurationContainer applyNatDefault(JSONObject natDefault, JSONArray dynamic) {
        Map<String, String> nat = new HashMap<>();
        nat.put("default", natDefault.toString());
        if (dynamic != null) {
            nat.put("dynamic", dynamic.toString());
        }
        TNAT_SDK_ConfigurationContainer.parseOutNatConfigurationsAndInsert(nat);
        // the hash of the applied configuration, which the device row records
        TUConfiguration.setLastDSCHash(TNAT_INTERNAL_Globals.getContext(), TUUtilityFunctions.getSHA256OfString(nat.toString()));
        TNAT_SDK_ConfigurationContainer configuration = new TNAT_SDK_ConfigurationContainer();
        TNAT_INTERNAL_Globals.setConfiguration(configuration);
        return configuration;
    }

    static JSONObject qosSection(String baseUrl) throws Exception {
        return new JSONObject()
                .put("downloadThroughputTestUrl", baseUrl + "/download/")
                .put("uploadThroughputTestUrl", baseUrl + "/upload")
                .put("uploadHttpMethod", "POST")
                .put("qosServerResponseTestUrl", "127.0.0.1")
                .put("throughputTestSize", 1)
                .put("throughputTestDownloadTimeout", 20)
                .put("throughputTestUploadTimeout", 20)
                .put("numberOfServerResponseTestPackets", 10)
                .put("serverResponseTestPacketSize", 64)
                .put("serverResponseTestPacketDelay", 50)
                .put("serverResponseTestTimeout", 5);
    }

    /** A dynamic throughput test with its own delta (s) and monthly quota (MB). */
    static JSONObject dynamicTest(String id, long minDeltaSeconds, long quotaMB) throws Exception {
        return new JSONObject().put("id", id)
                .put("conditions", new JSONObject().put("minThroughputTestDelta", minDeltaSeconds).put("tutMonthlyQuota", quotaMB))
                .put("config", new JSONObject().put("throughputTestSize", 1));
    }
}
