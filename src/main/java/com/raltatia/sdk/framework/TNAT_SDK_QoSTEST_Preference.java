/*
 * Stores per-test quota bookkeeping as long values in a single private SharedPreferences file.
 * Each key is a fixed prefix plus the test name, so each test has its own quota-used,
 * last-test-time and quota-start entries. The per-test getters and setters all route through one
 * private long reader and one private long writer, which open the file on each call. On any
 * exception they flag a preference error on the logger and fall back to the caller's default or to
 * false.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

class TNAT_SDK_QoSTEST_Preference {
    private static final String PREFERENCE_FILE = "TUQoSTestsV2";
    private static final String TAG = "TNAT_SDK_QoSTEST_Preference";
    /**
     * Keys are built by plain concatenation, so a test named "dl" gets the quota key
     * "TestSizeCurrentQuota:dl", and a null test name still yields a key ending in "null".
     */
    private static final String PREFERENCE_CURRENT_QUOTA__PREFIX = "TestSizeCurrentQuota:";
    private static final String PREFERENCE_LAST_TEST_TIME_PREFIX = "TestSizeLastTestTime:";
    private static final String PREFERENCE_QUOTA_STARTTIME_PREFIX = "TestSizeQuotaStartTime:";

    public TNAT_SDK_QoSTEST_Preference() {
    }

    /**
     * Returns false on a null context or on a caught exception; otherwise it erases every key in
     * the file through a synchronous commit and returns true without checking commit's own result.
     */
    public static boolean clearOutPreferences(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Mode 0 is Context.MODE_PRIVATE, and every access in this class opens the same file
            // this way.
            SharedPreferences.Editor editor = context.getSharedPreferences(getNATSQoSTestDKPreferenceFile(), 0).edit();
            editor.clear();
            editor.commit();
            return true;
        } catch (Exception e) {
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, "Error clearing the QOS Test Preferences", e);
            return false;
        }
    }

    public static long getCurrentQuotaUsedForTest(Context context, String testName, long defaultValue) {
        return getNATQoSTestLongPreference(context, PREFERENCE_CURRENT_QUOTA__PREFIX + testName, defaultValue);
    }

    public static long getLastTestTimeForTest(Context context, String testName, long defaultValue) {
        return getNATQoSTestLongPreference(context, PREFERENCE_LAST_TEST_TIME_PREFIX + testName, defaultValue);
    }

    /**
     * A null context returns defaultValue without touching storage, and so does a missing key. A
     * stored value that is not a long makes getLong throw ClassCastException, which is caught here
     * and also yields defaultValue.
     */
    private static long getNATQoSTestLongPreference(Context context, String preferenceString, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            SharedPreferences preferences = context.getSharedPreferences(getNATSQoSTestDKPreferenceFile(), 0);
            return preferences.getLong(preferenceString, defaultValue);
        } catch (Exception e) {
            String message = "Error getting the " + preferenceString + " preference";
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, message, e);
            return defaultValue;
        }
    }

    public static long getStartOFQuotaForTest(Context context, String testName, long defaultValue) {
        return getNATQoSTestLongPreference(context, PREFERENCE_QUOTA_STARTTIME_PREFIX + testName, defaultValue);
    }

    /**
     * Unlike the other methods, this one has no null check on context, so a null context throws
     * NullPointerException inside the try and is only logged. Each of the three keys is removed in
     * its own edit and commit, and only if present, so an exception part-way leaves the later keys
     * in place.
     */
    public static void removeDynamicConfigPreferences(Context context, String testName) {
        String preference_quota_startime_prefix = PREFERENCE_QUOTA_STARTTIME_PREFIX + testName;
        String preference_last_test_time_prefix = PREFERENCE_LAST_TEST_TIME_PREFIX + testName;
        String preference_current_quota_prefix = PREFERENCE_CURRENT_QUOTA__PREFIX + testName;

        try {
            SharedPreferences preferences = context.getSharedPreferences(getNATSQoSTestDKPreferenceFile(), 0);
            SharedPreferences.Editor editor;
            if (preferences.contains(preference_quota_startime_prefix)) {
                editor = preferences.edit();
                editor.remove(preference_quota_startime_prefix);
                editor.commit();
            }

            if (preferences.contains(preference_last_test_time_prefix)) {
                editor = preferences.edit();
                editor.remove(preference_last_test_time_prefix);
                editor.commit();
            }

            if (preferences.contains(preference_current_quota_prefix)) {
                editor = preferences.edit();
                editor.remove(preference_current_quota_prefix);
                editor.commit();
            }
        } catch (Exception e) {
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.e(TAG, "Error removing preferences", e);
        }

    }

    public static boolean setCurrentQuotaUsedForTest(Context context, String testName, long newValue) {
        return setNATQoSTestLongPreference(context, PREFERENCE_CURRENT_QUOTA__PREFIX + testName, newValue);
    }

    public static boolean setLastTestTimeForTest(Context context, String testName, long newValue) {
        return setNATQoSTestLongPreference(context, PREFERENCE_LAST_TEST_TIME_PREFIX + testName, newValue);
    }

    /**
     * Writes synchronously with commit and returns true once commit has run, whatever commit
     * itself reports. Failures are logged through log with TUBaseLogCode.ERROR.low rather than
     * through e().
     */
    private static boolean setNATQoSTestLongPreference(Context context, String preferenceString, long newValue) {
        if (context == null) {
            return false;
        }
        try {
            SharedPreferences preferences = context.getSharedPreferences(getNATSQoSTestDKPreferenceFile(), 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(preferenceString, newValue);
            editor.commit();
            return true;
        } catch (Exception e) {
            String message = "Error setting the " + preferenceString + " Preference with: " + newValue;
            TNAT_SDK_Logger.setIsPreferenceError(true);
            TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, TAG, message, e);
            return false;
        }
    }

    public static boolean setStartOFQuotaForTest(Context context, String testName, long newValue) {
        return setNATQoSTestLongPreference(context, PREFERENCE_QUOTA_STARTTIME_PREFIX + testName, newValue);
    }

    public static String getNATSQoSTestDKPreferenceFile() {
        return PREFERENCE_FILE;
    }
}
