package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The location settings of the configuration: update times and distance, accuracy and age limits, the location-driven test deltas and the last known location.
 */
class TNAT_SDK_LocationConfiguration {

    private static final String PREFERENCE_FILE = "TNAT_SDK_LocationConfiguration";

    private static SharedPreferences preferences() {
        Context context = TNAT_INTERNAL_Globals.getContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    public static int getForegroundLocationServerResponseTestDelta() {
        SharedPreferences p = preferences();
        return p == null ? 1 : p.getInt("foregroundLocationServerResponseTestDelta", 1);
    }

    public static void setForegroundLocationServerResponseTestDelta(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("foregroundLocationServerResponseTestDelta", value).apply();
    }

    public static int getForegroundLocationTestTimeDelta() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.locationTestTimeDelta : p.getInt("foregroundLocationTestTimeDelta", T_StaticDefaultValues.locationTestTimeDelta);
    }

    public static void setForegroundLocationTestTimeDelta(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("foregroundLocationTestTimeDelta", value).apply();
    }

    public static int getForegroundLocationThroughputTestDelta() {
        SharedPreferences p = preferences();
        return p == null ? 1 : p.getInt("foregroundLocationThroughputTestDelta", 1);
    }

    public static void setForegroundLocationThroughputTestDelta(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("foregroundLocationThroughputTestDelta", value).apply();
    }

    public static int getLocationActiveUpdateTime() {
        SharedPreferences p = preferences();
        return p == null ? 60 : p.getInt("locationActiveUpdateTime", 60);
    }

    public static void setLocationActiveUpdateTime(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("locationActiveUpdateTime", value).apply();
    }

    public static int getLocationPassiveUpdateTime() {
        SharedPreferences p = preferences();
        return p == null ? 300 : p.getInt("locationPassiveUpdateTime", 300);
    }

    public static void setLocationPassiveUpdateTime(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("locationPassiveUpdateTime", value).apply();
    }

    public static int getLocationServerResponseTestDelta() {
        SharedPreferences p = preferences();
        return p == null ? 1 : p.getInt("locationServerResponseTestDelta", 1);
    }

    public static void setLocationServerResponseTestDelta(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("locationServerResponseTestDelta", value).apply();
    }

    public static int getLocationTestTimeDelta() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.locationTestTimeDelta : p.getInt("locationTestTimeDelta", T_StaticDefaultValues.locationTestTimeDelta);
    }

    public static void setLocationTestTimeDelta(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("locationTestTimeDelta", value).apply();
    }

    public static int getLocationThroughputTestDelta() {
        SharedPreferences p = preferences();
        return p == null ? 1 : p.getInt("locationThroughputTestDelta", 1);
    }

    public static void setLocationThroughputeTestDelta(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("locationThroughputTestDelta", value).apply();
    }

    public static int getLocationUpdateDistance() {
        SharedPreferences p = preferences();
        return p == null ? 100 : p.getInt("locationUpdateDistance", 100);
    }

    public static void setLocationUpdateDistance(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("locationUpdateDistance", value).apply();
    }

    public static int getLocationUpdateTimeBackground() {
        SharedPreferences p = preferences();
        return p == null ? 900 : p.getInt("locationUpdateTimeBackground", 900);
    }

    public static void setLocationUpdateTimeBackground(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("locationUpdateTimeBackground", value).apply();
    }

    public static int getMinimumLocationAccuracy() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.minimumLocationAccuracy : p.getInt("minimumLocationAccuracy", T_StaticDefaultValues.minimumLocationAccuracy);
    }

    public static void setMinimumLocationAccuracy(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("minimumLocationAccuracy", value).apply();
    }

    public static int getMinimumLocationAccuracyHAIL() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.minimumHAILLocationAccuracy : p.getInt("minimumLocationAccuracyHAIL", T_StaticDefaultValues.minimumHAILLocationAccuracy);
    }

    public static void setMinimumLocationAccuracyHAIL(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("minimumLocationAccuracyHAIL", value).apply();
    }

    public static int getMinimumLocationAge() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.minimumLocationAge : p.getInt("minimumLocationAge", T_StaticDefaultValues.minimumLocationAge);
    }

    public static void setMinimumLocationAge(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("minimumLocationAge", value).apply();
    }

    public static int getMinimumLocationAgeHAIL() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.minimumHAILLocationAge : p.getInt("minimumLocationAgeHAIL", T_StaticDefaultValues.minimumHAILLocationAge);
    }

    public static void setMinimumLocationAgeHAIL(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("minimumLocationAgeHAIL", value).apply();
    }

    public static boolean getRunTestsOnPassiveLocationUpdate() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.runTestsOnPassiveLocationUpdate : p.getBoolean("runTestsOnPassiveLocationUpdate", T_StaticDefaultValues.runTestsOnPassiveLocationUpdate);
    }

    public static void setRunTestsOnPassiveLocationUpdate(boolean value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putBoolean("runTestsOnPassiveLocationUpdate", value).apply();
    }

    public static boolean getUseLocationAvailabilityFlag() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.useLocationAvailabilityFlag : p.getBoolean("useLocationAvailabilityFlag", T_StaticDefaultValues.useLocationAvailabilityFlag);
    }

    public static void setUseLocationAvailabilityFlag(boolean value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putBoolean("useLocationAvailabilityFlag", value).apply();
    }

    public static boolean getUseLocationAvailabilityFlagHAIL() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.useLocationAvailabilityFlagHAIL : p.getBoolean("useLocationAvailabilityFlagHAIL", T_StaticDefaultValues.useLocationAvailabilityFlagHAIL);
    }

    public static void setUseLocationAvailabilityFlagHAIL(boolean value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putBoolean("useLocationAvailabilityFlagHAIL", value).apply();
    }

    public static void setLocationType(int priority) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("locationType", priority).apply();
    }

    public static TTNATLocationRequestType getLocationType() {
        SharedPreferences p = preferences();
        return p == null || !p.contains("locationType") ? T_StaticDefaultValues.locationType
                : TTNATLocationRequestType.getLocationRequestTypeFromInt(p.getInt("locationType", 0));
    }

    /**
     * Keeps the last location as JSON, read back by TUGooglePlayLocationServices.setLocationFromString.
     */
    public static void setLastKnownLocation(double latitude, double longitude, double altitude, double speed, double bearing,
                                            double horizontalAccuracy, double verticalAccuracy, long elapsedRealtimeNanos,
                                            long deviceTimeMillis) {
        SharedPreferences p = preferences();
        if (p == null) return;
        try {
            JSONObject location = new JSONObject().put("lastKnownLat", latitude).put("lastKnownLng", longitude)
                    .put("lastKnownAltitude", altitude).put("lastKnownSpeed", speed).put("lastKnownBearing", bearing)
                    .put("lastKnownHorizontalAccuracy", horizontalAccuracy).put("lastKnownVerticalAccuracy", verticalAccuracy)
                    .put("lastLocationChange", elapsedRealtimeNanos).put("lastLocationChangeInDeviceTime", deviceTimeMillis);
            p.edit().putString("lastKnownLocation", location.toString()).apply();
        } catch (Exception e) {
            TNAT_SDK_Logger.w("TNAT_SDK_LocationConfiguration", "Cannot store the location: " + e.getMessage());
        }
    }

    /** @return the stored location JSON, or null */
    public static String getLastKnownLocation() {
        SharedPreferences p = preferences();
        return p == null ? null : p.getString("lastKnownLocation", null);
    }
}
