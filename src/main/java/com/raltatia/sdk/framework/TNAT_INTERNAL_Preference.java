package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's run-state preferences ("NAT SDK"): run status, export and archive bookkeeping, DB
 * flags, test counters and times.
 */
class TNAT_INTERNAL_Preference {

    private static final String PREFERENCE_FILE = "NAT SDK";

    public static String getNATSDKPreferenceFile() {
        return PREFERENCE_FILE;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(Context context, String key) {
        return context != null && preferences(context).getBoolean(key, false);
    }

    private static void setBoolean(Context context, String key, boolean value) {
        if (context != null) preferences(context).edit().putBoolean(key, value).commit();
    }

    public static long getNATLongPreference(Context context, String key) {
        return getNATLongPreference(context, key, 0L);
    }

    public static long getNATLongPreference(Context context, String key, long defaultValue) {
        return context == null ? defaultValue : preferences(context).getLong(key, defaultValue);
    }

    public static boolean setNATLongPreference(Context context, String key, long value) {
        return context != null && preferences(context).edit().putLong(key, value).commit();
    }

    public static int getNATIntPreference(Context context, String key, int defaultValue) {
        return context == null ? defaultValue : preferences(context).getInt(key, defaultValue);
    }

    public static boolean setNATIntPreference(Context context, String key, int value) {
        return context != null && preferences(context).edit().putInt(key, value).commit();
    }

    public static String getSDKStatus(Context context) {
        return context == null ? null : preferences(context).getString("SDKRunStatus", null);
    }

    public static void setSDKRunStatus(Context context, String status) {
        if (context != null) preferences(context).edit().putString("SDKRunStatus", status).commit();
    }

    public static boolean getArchivingInProgressPreference(Context context) { return getBoolean(context, "ArchivingInProgress"); }

    public static void setArchivingInProgressPreference(Context context, boolean value) { setBoolean(context, "ArchivingInProgress", value); }

    public static boolean getDBCleanupPending(Context context) { return getBoolean(context, "DBCleanupPending"); }

    public static void setDBCleanupPending(Context context, boolean value) { setBoolean(context, "DBCleanupPending", value); }

    public static boolean getDBFailureFlag(Context context) { return getBoolean(context, "DBFailure"); }

    public static void setDBFailureFlag(Context context, boolean value) { setBoolean(context, "DBFailure", value); }

    public static boolean getIsFromFirstSuccessfulExportAfterFail(Context context) { return getBoolean(context, "FirstSuccessfulExportAfterFail"); }

    public static void setIsFromFirstSuccessfulExportAfterFail(Context context, boolean value) { setBoolean(context, "FirstSuccessfulExportAfterFail", value); }

    public static boolean getLastExportFailedPreference(Context context) { return getBoolean(context, "LastExportFailed"); }

    public static void setLastExportFailedPreference(Context context, boolean value) { setBoolean(context, "LastExportFailed", value); }

    public static boolean getPendingExportFlagPreference(Context context) { return getBoolean(context, "PendingExport"); }

    public static void setPendingExportFlagPreference(Context context, boolean value) { setBoolean(context, "PendingExport", value); }

    /** Set by the operator side only (no setter in the SDK); a killed SDK never starts. */
    public static boolean getKillFlag(Context context) { return getBoolean(context, "KillFlag"); }

    public static long getLastExportTimePreference(Context context) { return getNATLongPreference(context, "LastExportTime"); }

    public static void setLastExportTimePreference(Context context, long value) { setNATLongPreference(context, "LastExportTime", value); }

    public static long getLastExportAttemptPreference(Context context) { return getNATLongPreference(context, "LastExportAttempt"); }

    public static void setLastExportAttemptPreference(Context context, long value) { setNATLongPreference(context, "LastExportAttempt", value); }

    public static long getLastTimeDKPreferenceChecked(Context context) { return getNATLongPreference(context, "LastTimeDKChecked"); }

    public static void setLastTimeDKPreferenceChecked(Context context, long value) { setNATLongPreference(context, "LastTimeDKChecked", value); }

    public static int getLastLocationServerResponseTestCounter(Context context) { return getNATIntPreference(context, "LocationSRCounter", 0); }

    public static void setLastLocationServerResponseTestCounter(Context context, int value) { setNATIntPreference(context, "LocationSRCounter", value); }

    public static int getLastLocationThroughputTestCounter(Context context) { return getNATIntPreference(context, "LocationTPCounter", 0); }

    public static void setLastLocationThroughputTestCounter(Context context, int value) { setNATIntPreference(context, "LocationTPCounter", value); }

    /** The time (s) of the last passive test, written under the name the network filter reads. */
    public static long getLastPassiveTestCounter(Context context) { return getNATLongPreference(context, "LastPassiveTestTime"); }

    public static boolean setLastPassiveTestTime(Context context, long value) { return setNATLongPreference(context, "LastPassiveTestTime", value); }

    public static long getSDKInstallTimestamp(Context context) { return getNATLongPreference(context, "SDKInstallTimestamp"); }

    /** Records the first start of the SDK (kept on later calls). */
    public static void setSDKInstallTimestamp(Context context) {
        if (getSDKInstallTimestamp(context) == 0L) {
            setNATLongPreference(context, "SDKInstallTimestamp", System.currentTimeMillis());
        }
    }

    /** The resettable (advertising-style) id the SDK reports; "" until one was stored. */
    public static String getResettableId(Context context) {
        return context == null ? "" : preferences(context).getString("ResettableId", "");
    }

    public static void clearNATDSCPreferences(Context context) {
        preferences(context).edit().clear().commit();
    }
}
