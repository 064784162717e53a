package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The SDK settings of the configuration's "tu" section: the server addresses (registration, key
 * check, configuration, video link retrieval, export), quotas, HAIL reporting and privacy
 * switches. A value missing from the section comes from the app's own settings (the
 * "TUDSCConfiguration" preference file, where the addresses the SDK starts with are set), else
 * from the defaults here.
 */
class TUDSCConfiguration {

    static final String SECTION = "tu";
    static final String SETTINGS_FILE = "TUDSCConfiguration";

    private final JSONObject section;
    private final SharedPreferences settings;

    private TUDSCConfiguration(Context context) {
        JSONObject parsed = new JSONObject();
        SharedPreferences appSettings = null;
        if (context != null) {
            appSettings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
            try {
                String stored;
                synchronized (TUDSCUpdateManager.configJSONObject) {
                    stored = new TUCPPSharedPreferences(context).getLatestConfiguration(SECTION);
                }
                if (stored != null) {
                    parsed = new JSONObject(stored);
                }
            } catch (Exception e) {
                TNAT_SDK_Logger.w("TUDSCConfiguration", "Unreadable \"tu\" section: " + e.getMessage());
            }
        }
        section = parsed;
        settings = appSettings;
    }

    public static TUDSCConfiguration getATuUpdater(Context context) {
        return new TUDSCConfiguration(context);
    }

    private String string(String key, String defaultValue) {
        if (section.has(key)) return section.optString(key, defaultValue);
        return settings == null ? defaultValue : settings.getString(key, defaultValue);
    }

    private long number(String key, long defaultValue) {
        if (section.has(key)) return section.optLong(key, defaultValue);
        return settings == null ? defaultValue : settings.getLong(key, defaultValue);
    }

    private boolean flag(String key, boolean defaultValue) {
        if (section.has(key)) return section.optBoolean(key, defaultValue);
        return settings == null ? defaultValue : settings.getBoolean(key, defaultValue);
    }

    private ArrayList<Double[]> area(String key) {
        JSONArray areas = section.optJSONArray(key);
        return areas == null ? new ArrayList<Double[]>() : TUUtilityFunctions.getLocationArrayFromJSONString(areas);
    }

    public String getLatestRegistrationUrl() { return string("registrationUrl", ""); }

    public String getLatestDeploymentCheckUrl() { return string("deploymentCheckUrl", ""); }

    public String getLatestConfigurationUrl() { return string("configurationUrl", ""); }

    public String getLatestVideoLinkRetrievalUrl() { return string("videoLinkRetrievalUrl", ""); }

    public String getLatestExportUrl() { return string("exportUrl", ""); }

    public String getHailURL() { return string("hailUrl", ""); }

    public ArrayList<Double[]> getEnableCollectionLocationFilter() { return area("enableCollectionLocationFilter"); }

    public ArrayList<Double[]> getOptionalDataLocationFilter() { return area("optionalDataLocationFilter"); }

    /** Megabytes a month; 0 or less = no limit. */
    public long getMobileMonthlyQuota() { return number("mobileMonthlyQuota", 0L); }

    public long getWifiMonthlyQuota() { return number("wifiMonthlyQuota", 0L); }

    public long getVideoMobileMonthlyQuota() { return number("videoMobileMonthlyQuota", 0L); }

    public long getVideoWifiMonthlyQuota() { return number("videoWifiMonthlyQuota", 0L); }

    public long getTutFloorInstallInSeconds() { return number("floorInstallInSeconds", 0L); }

    /** Seconds the device clock may differ from the servers'. */
    public long getValidTimeTolerance() { return number("validTimeTolerance", 300L); }

    public boolean getHailWifiEnabled() { return flag("hailWifiEnabled", false); }

    public boolean getHailCellEnabled() { return flag("hailCellEnabled", false); }

    public boolean getHailStringParamReporting() { return flag("hailStringParamReporting", false); }

    public boolean isUserConsentRequired() { return flag("userConsentRequired", true); }

    public boolean getEnableDeviceId() { return flag("enableDeviceId", true); }

    public boolean getTutEnableInternalAddressForWifiTraceroute() { return flag("enableInternalAddressForWifiTraceroute", false); }

    public boolean getTutEnableInternalAddressForCellularTraceroute() { return flag("enableInternalAddressForCellularTraceroute", false); }

    public int getHailWiFiDelta() { return (int) number("hailWiFiDelta", 3600L); }

    public int getHailCellDelta() { return (int) number("hailCellDelta", 3600L); }

    public int getForegroundHailWiFiDelta() { return (int) number("foregroundHailWiFiDelta", 3600L); }

    public int getForegroundHailCellDelta() { return (int) number("foregroundHailCellDelta", 3600L); }

    public int getLocationDecimalPrecision() { return (int) number("locationDecimalPrecision", 4L); }
}
