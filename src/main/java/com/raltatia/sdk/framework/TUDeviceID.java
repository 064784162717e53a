package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's random device id, when it was created, and how often (minutes) it is renewed.
 */
class TUDeviceID {

    private static final String PREFERENCE_FILE = "TUDeviceID";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    public static String createNewDeviceID() {
        return UUID.randomUUID().toString();
    }

    /** @return the stored id, or null */
    public static String getDeviceIDPreference(Context context) {
        return preferences(context).getString("DeviceID", null);
    }

    public static void setDeviceIDPreference(Context context, String id) {
        preferences(context).edit().putString("DeviceID", id).commit();
    }

    /** When the id was created (ms). */
    public static long getDeviceIdCD(Context context) {
        return preferences(context).getLong("DeviceIDCreation", 0L);
    }

    public static void setDeviceIdCD(Context context, long createdMillis) {
        preferences(context).edit().putLong("DeviceIDCreation", createdMillis).commit();
    }

    /** Minutes after which the id is renewed; 0 keeps it. */
    public static long getDeviceIDRefreshFrequency(Context context) {
        return preferences(context).getLong("DeviceIDRefreshFrequency", 0L);
    }
}
