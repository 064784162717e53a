package com.raltatia.sdk.framework;

import android.os.Build;

import org.json.JSONObject;

/**
 * The device description written next to the SDK log (TNATLogs.tdinfo).
 */
class TUDeviceInformation {

    private final TULoggerConfig config;

    public TUDeviceInformation(TULoggerConfig config) {
        this.config = config;
    }

    public String toStringJSON() {
        try {
            String deviceId = TUDeviceID.getDeviceIDPreference(config.getContext());
            return new JSONObject()
                    .put("deviceId", deviceId == null ? T_StaticDefaultValues.getDefaultDeviceID() : deviceId)
                    .put("manufacturer", Build.MANUFACTURER)
                    .put("model", Build.MODEL)
                    .put("os", Build.VERSION.RELEASE)
                    .put("apiLevel", Build.VERSION.SDK_INT)
                    .put("package", config.getContext().getPackageName())
                    .put("sdkVersion", config.getSdkVer())
                    .put("dbVersion", config.getDbVer())
                    .toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
