package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The defaults of the throughput and server response tests from the configuration's "qos" section (timeouts in seconds, delay in ms).
 */
class TNAT_SDK_QOS_Configuration {

    private static final String PREFERENCE_FILE = "TNAT_SDK_QOS_Configuration";

    private static SharedPreferences preferences() {
        Context context = TNAT_INTERNAL_Globals.getContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    public static int getNumberOfServerResponseTestPackets() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.qosNumberOfServerResponseTestPackets : p.getInt("numberOfServerResponseTestPackets", T_StaticDefaultValues.qosNumberOfServerResponseTestPackets);
    }

    public static void setNumberOfServerResponseTestPackets(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("numberOfServerResponseTestPackets", value).apply();
    }

    public static int getServerResponseTestPacketDelay() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.qosServerResponsePacketDelay : p.getInt("serverResponseTestPacketDelay", T_StaticDefaultValues.qosServerResponsePacketDelay);
    }

    public static void setServerResponseTestPacketDelay(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("serverResponseTestPacketDelay", value).apply();
    }

    public static int getServerResponseTestPacketSize() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.qosServerResponseTestPacketSize : p.getInt("serverResponseTestPacketSize", T_StaticDefaultValues.qosServerResponseTestPacketSize);
    }

    public static void setServerResponseTestPacketSize(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("serverResponseTestPacketSize", value).apply();
    }

    public static int getServerResponseTestTimeout() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.qosServerResponseTestTimeout : p.getInt("serverResponseTestTimeout", T_StaticDefaultValues.qosServerResponseTestTimeout);
    }

    public static void setServerResponseTestTimeout(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("serverResponseTestTimeout", value).apply();
    }

    public static int getThroughputTestDownloadTimeout() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.qosThroughputTestDownloadTimeout : p.getInt("throughputTestDownloadTimeout", T_StaticDefaultValues.qosThroughputTestDownloadTimeout);
    }

    public static void setThroughputTestDownloadTimeout(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("throughputTestDownloadTimeout", value).apply();
    }

    public static int getThroughputTestUploadTimeout() {
        SharedPreferences p = preferences();
        return p == null ? T_StaticDefaultValues.qosThroughputTestUploadTimeout : p.getInt("throughputTestUploadTimeout", T_StaticDefaultValues.qosThroughputTestUploadTimeout);
    }

    public static void setThroughputTestUploadTimeout(int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("throughputTestUploadTimeout", value).apply();
    }

    public static void setTestSize(TTQoSTestSize size) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt("testSize", size.getValue()).apply();
    }

    public static TTQoSTestSize getTestSize() {
        SharedPreferences p = preferences();
        return p == null || !p.contains("testSize") ? T_StaticDefaultValues.qosTestSize
                : TTQoSTestSize.getTestSizeFromInt(p.getInt("testSize", 1));
    }
}
