package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The SDK's key/value store: the configuration preference file (keys, deployment keys, DSC hash,
 * test times...), the file shared by the SDK instances of one device for their priority, and the
 * SIM set-up of the device.
 */
class TUConfiguration {

    private static final String CONFIGURATION_FILE = "TUConfigurationPreferences";
    private static final String MULTI_SDK_FILE = "TUMultiSDKPreferences";
    private static final Object simLock = new Object();
    private static SIMConfiguration simConfiguration = null;

    public static String getConfigurationPreferenceFileName(Context context) {
        return CONFIGURATION_FILE;
    }

    public static String getMultiSDKPreferenceFileName(Context context) {
        return MULTI_SDK_FILE;
    }

    private static SharedPreferences preferences(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getValueFromPreferenceKey(Context context, String key) {
        return getValueFromPreferenceKey(context, CONFIGURATION_FILE, key);
    }

    public static String getValueFromPreferenceKey(Context context, String file, String key) {
        return context == null ? null : preferences(context, file).getString(key, null);
    }

    public static void setValueFromPreferenceKey(Context context, String key, String value) {
        setValueFromPreferenceKey(context, CONFIGURATION_FILE, key, value);
    }

    public static void setValueFromPreferenceKey(Context context, String file, String key, String value) {
        if (context != null) preferences(context, file).edit().putString(key, value).commit();
    }

    public static void removeValueFromPreferenceKey(Context context, String key) {
        removeValueFromPreferenceKey(context, CONFIGURATION_FILE, key);
    }

    public static void removeValueFromPreferenceKey(Context context, String file, String key) {
        if (context != null) preferences(context, file).edit().remove(key).commit();
    }

    public static long getLongForPreferenceKey(Context context, String key) {
        return context == null ? 0L : preferences(context, CONFIGURATION_FILE).getLong(key, 0L);
    }

    public static void setLongForPreferenceKey(Context context, String key, long value) {
        if (context != null) preferences(context, CONFIGURATION_FILE).edit().putLong(key, value).commit();
    }

    public static void clearConfigurationPreferences(Context context) {
        preferences(context, CONFIGURATION_FILE).edit().clear().commit();
    }

    public static String getSDKApiKey(Context context) { return getValueFromPreferenceKey(context, "SDKApiKey"); }

    public static void setSDKApiKey(Context context, String key) { setValueFromPreferenceKey(context, "SDKApiKey", key); }

    public static String getSDKReferrer(Context context) { return getValueFromPreferenceKey(context, "SDKReferrer"); }

    public static void setSDKReferrer(Context context, String referrer) { setValueFromPreferenceKey(context, "SDKReferrer", referrer); }

    public static String getLastUsedAPIKey(Context context) { return getValueFromPreferenceKey(context, "LastUsedAPIKey"); }

    public static void setLastUsedAPIKey(Context context, String key) { setValueFromPreferenceKey(context, "LastUsedAPIKey", key); }

    public static String getLastRetrievedDK(Context context) { return getValueFromPreferenceKey(context, "LastRetrievedDK"); }

    public static void setLastRetrievedDK(Context context, String key) { setValueFromPreferenceKey(context, "LastRetrievedDK", key); }

    public static String getCheckedDeploymentKey(Context context) { return getValueFromPreferenceKey(context, "CheckedDeploymentKey"); }

    public static void setCheckedDeploymentKey(Context context, String key) { setValueFromPreferenceKey(context, "CheckedDeploymentKey", key); }

    public static String getLastDSCHash(Context context) { return getValueFromPreferenceKey(context, "LastDSCHash"); }

    public static void setLastDSCHash(Context context, String hash) { setValueFromPreferenceKey(context, "LastDSCHash", hash); }

    public static boolean getDataCollectionEnabled(Context context) {
        return Boolean.parseBoolean(getValueFromPreferenceKey(context, "DataCollectionEnabled"));
    }

    public static void setDataCollectionEnabled(Context context, boolean enabled) {
        setValueFromPreferenceKey(context, "DataCollectionEnabled", String.valueOf(enabled));
    }

    public static void setLastRunSDKNameFromPreference(Context context, String name) {
        setValueFromPreferenceKey(context, MULTI_SDK_FILE, "LastRunSDKName", name);
    }

    public static int getIdOfLastRunningSDK(Context context) { return getInt(context, "IdOfLastRunningSDK"); }

    public static void setIdOfLastRunningSDK(Context context, int id) { setInt(context, "IdOfLastRunningSDK", id); }

    public static int getIdOfInitializingSDK(Context context) { return getInt(context, "IdOfInitializingSDK"); }

    public static void setInitializingSDKId(Context context, int id) { setInt(context, "IdOfInitializingSDK", id); }

    public static String getLastTimeThisSDKFailedInit(Context context) {
        return getValueFromPreferenceKey(context, MULTI_SDK_FILE, "LastFailedInit" + TNAT_SDK_SystemConfiguration.getSdkId());
    }

    public static void setLastTimeThisSDKFailedInit(Context context, String time) {
        setValueFromPreferenceKey(context, MULTI_SDK_FILE, "LastFailedInit" + TNAT_SDK_SystemConfiguration.getSdkId(), time);
    }

    public static long getLastTopSDKBehaviourTime(Context context) {
        String value = getValueFromPreferenceKey(context, MULTI_SDK_FILE, "LastTopSDKBehaviourTime");
        return value == null ? 0L : Long.parseLong(value);
    }

    public static void setLastTopSDKBehaviourTime(Context context, long time) {
        setValueFromPreferenceKey(context, MULTI_SDK_FILE, "LastTopSDKBehaviourTime", String.valueOf(time));
    }

    /** The SDK ids that tried to initialize on this device, oldest first. */
    public static ArrayList<String> getSDKInitAttemptList(Context context) {
        return splitList(getValueFromPreferenceKey(context, MULTI_SDK_FILE, "InitializationSDKIdList"));
    }

    public static void setSDKInitAttemptList(Context context, ArrayList<String> ids) {
        setValueFromPreferenceKey(context, MULTI_SDK_FILE, "InitializationSDKIdList", joinList(ids));
    }

    /** The ids of the priority list from the key check first, then the others in attempt order. */
    public static ArrayList<String> getSortedPriorityList(Context context) {
        return splitList(getValueFromPreferenceKey(context, MULTI_SDK_FILE, "SortedPriorityList"));
    }

    public static void updateSortedPriorityList(Context context) {
        ArrayList<String> sorted = new ArrayList<>();
        for (String id : splitList(getValueFromPreferenceKey(context, MULTI_SDK_FILE, "PrioritySDKIdList"))) {
            if (!sorted.contains(id)) sorted.add(id);
        }
        for (String id : getSDKInitAttemptList(context)) {
            if (!sorted.contains(id)) sorted.add(id);
        }
        setValueFromPreferenceKey(context, MULTI_SDK_FILE, "SortedPriorityList", joinList(sorted));
    }

    public static void checkIfPrioritySDKAvailable(Context context) {
        updateSortedPriorityList(context);
    }

    public static boolean isSDKTopPriority(Context context, int sdkId, int initializingSdkId) {
        ArrayList<String> sorted = getSortedPriorityList(context);
        return sorted.isEmpty() || sorted.get(0).equals(String.valueOf(sdkId))
                || (initializingSdkId == sdkId && !sorted.contains(String.valueOf(initializingSdkId)));
    }

    /** The SDK runs from Android 5 (API 21) on. */
    public static boolean isEnvironmentCompatibleWithSDK() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static SIMConfiguration getSimConfiguration(Context context) {
        synchronized (simLock) {
            if (simConfiguration == null) {
                simConfiguration = new SIMConfiguration(context);
            }
            return simConfiguration;
        }
    }

    public static TU_SIM_Config getDataSIM(Context context) {
        return getSimConfiguration(context).getDataSIM();
    }

    public static int getSlotCount(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? telephonyManager.getPhoneCount() : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    public static boolean isMultiSimActive(Context context) {
        return getSlotCount(context) > 1;
    }

    public static String getAllSIMInformation(Context context) {
        return getDataSIM(context).toArrayString();
    }

    public static String getDeviceChipsetInfo(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MANUFACTURER + " " + Build.SOC_MODEL : Build.HARDWARE;
    }

    private static int getInt(Context context, String key) {
        String value = getValueFromPreferenceKey(context, MULTI_SDK_FILE, key);
        try {
            return value == null ? -1 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void setInt(Context context, String key, int value) {
        setValueFromPreferenceKey(context, MULTI_SDK_FILE, key, String.valueOf(value));
    }

    private static ArrayList<String> splitList(String stored) {
        ArrayList<String> ids = new ArrayList<>();
        if (stored != null) {
            for (String id : Arrays.asList(stored.split(","))) {
                String trimmed = id.replace("\"", "").trim();
                if (!trimmed.isEmpty()) ids.add(trimmed);
            }
        }
        return ids;
    }

    private static String joinList(ArrayList<String> ids) {
        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            if (builder.length() > 0) builder.append(',');
            builder.append(id);
        }
        return builder.toString();
    }

    /**
     * The SIM set-up: which subscription carries data and its SIM.
     */
    static final class SIMConfiguration {
        private final Context context;
        private TU_SIM_Config dataSIM;

        SIMConfiguration(Context context) {
            this.context = context;
        }

        synchronized TU_SIM_Config getDataSIM() {
            if (dataSIM == null) {
                dataSIM = new TU_SIM_Config(context, TUUtilityFunctions.checkPhonePermissionAvailability(context));
            }
            return dataSIM;
        }

        int getDataSIMSubId() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? SubscriptionManager.getDefaultDataSubscriptionId() : -1;
        }

        boolean isAPI22OrHigher() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
        }

        boolean isDataAndVoiceOnSingleSIM() {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                    || SubscriptionManager.getDefaultDataSubscriptionId() == SubscriptionManager.getDefaultVoiceSubscriptionId();
        }

        synchronized void refreshSIMConfiguration(TelephonyManager telephonyManager) {
            dataSIM = new TU_SIM_Config(context, TUUtilityFunctions.checkPhonePermissionAvailability(context));
        }
    }
}
