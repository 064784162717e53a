package com.raltatia.sdk.framework;

import android.content.Context;

import java.util.Calendar;

/**
 * Bookkeeping of a monthly data quota: the bytes used since the quota period started are stored
 * under a usage key, the period start (ms) under a start key. Quotas are configured in megabytes;
 * 0 or less means no limit.
 */
class TUMonthlyQuota {

    static final long BYTES_PER_MB = 1024L * 1024L;

    /**
     * @return the megabytes left in this period, or the not-performed code when there is no limit
     */
    public static long getRemainingQuota(Context context, long quotaMB, String usageKey) {
        if (quotaMB <= 0) {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        }
        return quotaMB - TUConfiguration.getLongForPreferenceKey(context, usageKey) / BYTES_PER_MB;
    }

    public static long getTotalMonthlyQuotaStartTime(Context context, String startKey) {
        return TUConfiguration.getLongForPreferenceKey(context, startKey);
    }

    /**
     * Checks whether the bytes still fit into the quota and, with commit, counts them as used. A
     * period that started a month ago or more (or never) begins anew first.
     */
    static boolean useQuota(Context context, long quotaMB, String usageKey, String startKey, long bytes, boolean commit) {
        long now = System.currentTimeMillis();
        long start = getTotalMonthlyQuotaStartTime(context, startKey);
        Calendar periodEnd = Calendar.getInstance();
        periodEnd.setTimeInMillis(start);
        periodEnd.add(Calendar.MONTH, 1);
        if (start <= 0 || now >= periodEnd.getTimeInMillis()) {
            TUConfiguration.setLongForPreferenceKey(context, startKey, now);
            TUConfiguration.setLongForPreferenceKey(context, usageKey, 0L);
        }
        long used = TUConfiguration.getLongForPreferenceKey(context, usageKey);
        if (quotaMB > 0 && used + bytes > quotaMB * BYTES_PER_MB) {
            return false;
        }
        if (commit) {
            TUConfiguration.setLongForPreferenceKey(context, usageKey, used + bytes);
        }
        return true;
    }

    /** Gives bytes counted for a test that did not run back to the period. */
    static void releaseQuota(Context context, String usageKey, long bytes) {
        long used = TUConfiguration.getLongForPreferenceKey(context, usageKey);
        TUConfiguration.setLongForPreferenceKey(context, usageKey, Math.max(0L, used - bytes));
    }
}
