package com.raltatia.sdk.framework;

import android.content.Context;

import java.util.Calendar;

/**
 * The per-test limits of a dynamic throughput test: the minimum time between two runs and the
 * test's own monthly quota (megabytes, 0 or less = no limit), both kept under the test's id.
 */
class TNAT_SDK_QoSTest_QuotaDeltaFilter {

    public static boolean passesDeltaFilter(Context context, long currentTimeSeconds, TTQoSDynamicTestContainer test) {
        long lastRun = TNAT_SDK_QoSTEST_Preference.getLastTestTimeForTest(context, test.getUniqueId(), 0L);
        return currentTimeSeconds - lastRun >= test.getMinThroughputTestDelta();
    }

    /**
     * @param commit false only checks, true also counts the test's bytes as used
     */
    public static boolean passesQuotaFilter(Context context, TTQoSDynamicTestContainer test, boolean commit) {
        if (test.getMonthlyQuota() <= 0) {
            return true;
        }
        String id = test.getUniqueId();
        long now = System.currentTimeMillis();
        long start = TNAT_SDK_QoSTEST_Preference.getStartOFQuotaForTest(context, id, 0L);
        Calendar periodEnd = Calendar.getInstance();
        periodEnd.setTimeInMillis(start);
        periodEnd.add(Calendar.MONTH, 1);
        long used = TNAT_SDK_QoSTEST_Preference.getCurrentQuotaUsedForTest(context, id, 0L);
        if (start <= 0 || now >= periodEnd.getTimeInMillis()) {
            used = 0L;
            if (commit) {
                TNAT_SDK_QoSTEST_Preference.setStartOFQuotaForTest(context, id, now);
            }
        }
        TTQoSTestObject testObject = new TTQoSTestObject(test.getThroughputTestSize());
        long bytes = testObject.getBytes2Download() + testObject.getUploadBytes2Send();
        if (used + bytes > test.getMonthlyQuota() * TUMonthlyQuota.BYTES_PER_MB) {
            return false;
        }
        return !commit || TNAT_SDK_QoSTEST_Preference.setCurrentQuotaUsedForTest(context, id, used + bytes);
    }
}
