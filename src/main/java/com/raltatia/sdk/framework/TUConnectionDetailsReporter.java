package com.raltatia.sdk.framework;

import android.content.Context;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports the access point or cell of a new connection with the location (HAIL) to the configured
 * HAIL server, no more often than its delta allows.
 */
class TUConnectionDetailsReporter implements Runnable {

    private static final String TAG = "TUConnectionDetailsReporter";
    private final JSONObject report = new JSONObject();
    private final boolean hasRequiredFields;
    private final boolean wifi;
    private final Context context;
    private final long timestamp;

    /** A Wi-Fi connection. */
    public TUConnectionDetailsReporter(boolean trigger, String bssid, String ssid, Context context, long timestamp) {
        this.wifi = true;
        this.context = context;
        this.timestamp = timestamp;
        put("trigger", trigger);
        put("bssid", bssid);
        put("ssid", ssid);
        hasRequiredFields = bssid != null && !bssid.startsWith("-");
        addCommon();
    }

    /** A mobile connection. */
    public TUConnectionDetailsReporter(boolean trigger, long cid, int lac, String mcc, String mnc, int technology, String serviceProvider,
                                       Context context, long timestamp) {
        this.wifi = false;
        this.context = context;
        this.timestamp = timestamp;
        put("trigger", trigger);
        put("cid", cid);
        put("lac", lac);
        put("mcc", mcc);
        put("mnc", mnc);
        put("technology", technology);
        put("serviceProvider", serviceProvider);
        hasRequiredFields = cid > 0 && mcc != null && !mcc.startsWith("-");
        addCommon();
    }

    private void addCommon() {
        put("timestamp", TUUtilityFunctions.getCurrentTimeSecondsRounded(timestamp));
        put("location", TNAT_LISTENER_Location.getFormatedLastKnownLocationInfo());
        put("deploymentKey", TNAT_INTERNAL_Globals.getDeploymentToken());
    }

    private void put(String key, Object value) {
        try {
            report.put(key, value);
        } catch (Exception ignored) {
            // keys are literals: put cannot fail
        }
    }

    public boolean getHasRequireFields() {
        return hasRequiredFields;
    }

    /** Whether the Wi-Fi or cellular HAIL delta has passed since the last report. */
    public static boolean checkDeltasForConnReporting(Context context, boolean wifi, long nowMillis) {
        TNAT_SDK_ConfigurationContainer configuration = TNAT_INTERNAL_Globals.getConfiguration();
        boolean foreground = TNAT_SDK_BackgroundCheck.getAppState() == TUEnums.APP_STATE.FOREGROUND.getValue();
        long delta = wifi ? (foreground ? configuration.foregroundHailWiFiDelta : configuration.hailWifiDelta)
                : (foreground ? configuration.foregroundHailCellularDelta : configuration.hailCellularDelta);
        long last = TUConfiguration.getLongForPreferenceKey(context, wifi ? "last_hail_wifi" : "last_hail_cell");
        return TUUtilityFunctions.getCurrentTimeSecondsRounded(nowMillis) - last >= delta;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(TNAT_INTERNAL_Globals.getConfiguration().hailURL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(report.toString().getBytes("UTF-8"));
            }
            if (connection.getResponseCode() < 300) {
                TUConfiguration.setLongForPreferenceKey(context, wifi ? "last_hail_wifi" : "last_hail_cell",
                        TUUtilityFunctions.getCurrentTimeSecondsRounded(timestamp));
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Connection report not sent.", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
