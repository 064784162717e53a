package com.raltatia.sdk.framework;

import android.content.Context;

/**
 * The monthly data quotas of the active tests, one for cellular and one for Wi-Fi, and the same
 * pair for video tests. A test that does not fit into the quota of the current network is skipped.
 */
class TNAT_SDK_MonthlyQuota {

    /**
     * @param commit false only checks, true also counts the test's bytes as used
     */
    public static boolean adjustMonthlyQuotaForThroughputTest(Context context, TTQoSTestSize testSize,
                                                              int numberOfPackets, int packetSize, boolean commit) {
        TTQoSTestObject testObject = new TTQoSTestObject(testSize);
        long bytes = testObject.getBytes2Download() + testObject.getUploadBytes2Send()
                + serverResponseBytes(numberOfPackets, packetSize);
        return adjust(context, bytes, commit);
    }

    public static boolean adjustMonthlyQuotaForSRTest(Context context, int numberOfPackets, int packetSize) {
        return adjust(context, serverResponseBytes(numberOfPackets, packetSize), true);
    }

    /**
     * @param videoTestSizeMB the megabytes a video test is expected to use
     */
    public static boolean adjustVideoMonthlyQuota(Context context, long videoTestSizeMB, boolean commit) {
        boolean wifi = isOnWifi();
        return TUMonthlyQuota.useQuota(context,
                wifi ? TNAT_INTERNAL_Globals.getConfiguration().videoWifiMonthlyQuota : TNAT_INTERNAL_Globals.getConfiguration().videoCellularMonthlyQuota,
                wifi ? "w_limit_1" : "CurrentMonthlyCellUsageVIDEO",
                wifi ? "MonthlyWifiQuotaVidStartTime" : "MonthlyCellQuotaVidStartTime",
                videoTestSizeMB * TUMonthlyQuota.BYTES_PER_MB, commit);
    }

    public static boolean removeLastVideoTestFromVideoQuotaUsed(Context context, long videoTestSizeMB) {
        TUMonthlyQuota.releaseQuota(context, isOnWifi() ? "w_limit_1" : "CurrentMonthlyCellUsageVIDEO",
                videoTestSizeMB * TUMonthlyQuota.BYTES_PER_MB);
        return true;
    }

    private static boolean adjust(Context context, long bytes, boolean commit) {
        boolean wifi = isOnWifi();
        return TUMonthlyQuota.useQuota(context,
                wifi ? TNAT_INTERNAL_Globals.getConfiguration().monthlyWifiQuota : TNAT_INTERNAL_Globals.getConfiguration().monthlyCellularQuota,
                wifi ? "w_limit_0" : "CurrentMonthlyCellUsage",
                wifi ? "MonthlyWifiQuotaStartTime" : "MonthlyCellQuotaStartTime",
                bytes, commit);
    }

    /** Every UDP packet travels there and back. */
    private static long serverResponseBytes(int numberOfPackets, int packetSize) {
        return 2L * Math.max(0, numberOfPackets) * Math.max(0, packetSize);
    }

    private static boolean isOnWifi() {
        return TUUtilityFunctions.isWifiConnectionType(TNAT_INTERNAL_Globals.getLastConnType());
    }
}
