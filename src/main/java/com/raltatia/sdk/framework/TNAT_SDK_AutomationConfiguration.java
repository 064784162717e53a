package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The automation settings of the "nat" configuration section, kept in their own preference file:
 * what the SDK collects, which tests run how often and where, and when it exports. Each value is
 * written by the configuration path and read when a configuration snapshot is built; before any
 * configuration arrived the defaults apply.
 */
class TNAT_SDK_AutomationConfiguration {

    private static final String TAG = "TNAT_SDK_AutomationConfiguration";
    private static final String PREFERENCE_FILE = "TNAT_SDK_AutomationConfiguration";

    enum UserConsent {YES, NO, UNKNOWN}

    private static SharedPreferences preferences() {
        Context context = TNAT_INTERNAL_Globals.getContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences p = preferences();
        return p == null ? defaultValue : p.getBoolean(key, defaultValue);
    }

    private static int getInt(String key, int defaultValue) {
        SharedPreferences p = preferences();
        return p == null ? defaultValue : p.getInt(key, defaultValue);
    }

    private static long getLong(String key, long defaultValue) {
        SharedPreferences p = preferences();
        return p == null ? defaultValue : p.getLong(key, defaultValue);
    }

    private static String getString(String key, String defaultValue) {
        SharedPreferences p = preferences();
        return p == null ? defaultValue : p.getString(key, defaultValue);
    }

    private static void putBoolean(String key, boolean value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putBoolean(key, value).apply();
    }

    private static void putInt(String key, int value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putInt(key, value).apply();
    }

    private static void putLong(String key, long value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putLong(key, value).apply();
    }

    private static void putString(String key, String value) {
        SharedPreferences p = preferences();
        if (p != null) p.edit().putString(key, value).apply();
    }

    public static boolean enableCollectingInformationElements() {
        return getBoolean("collectingInformationElements", false);
    }

    public static void setEnableCollectingInformationElements(boolean value) {
        putBoolean("collectingInformationElements", value);
    }

    public static boolean enableCollectingSecondaryCellChangeTrigger() {
        return getBoolean("collectingSecondaryCellChangeTrigger", false);
    }

    public static void setEnableCollectingSecondaryCellChangeTrigger(boolean value) {
        putBoolean("collectingSecondaryCellChangeTrigger", value);
    }

    public static boolean enableCollectingServiceStateCellular() {
        return getBoolean("collectingServiceStateCellular", true);
    }

    public static void setEnableCollectingServiceStateCellular(boolean value) {
        putBoolean("collectingServiceStateCellular", value);
    }

    public static boolean enableCollectingServiceStateWifi() {
        return getBoolean("collectingServiceStateWifi", false);
    }

    public static void setEnableCollectingServiceStateWifi(boolean value) {
        putBoolean("collectingServiceStateWifi", value);
    }

    public static boolean isCollectingWifiScans() {
        return getBoolean("collectingWifiScans", true);
    }

    public static void enableCollectingWifiScans(boolean value) {
        putBoolean("collectingWifiScans", value);
    }

    public static boolean isDltpDiagnosticAWSEnabled() {
        return getBoolean("dltpDiagnosticAWSEnabled", false);
    }

    public static void enableDltpDiagnosticAWS(boolean value) {
        putBoolean("dltpDiagnosticAWSEnabled", value);
    }

    public static boolean isUltpDiagnosticAWSEnabled() {
        return getBoolean("ultpDiagnosticAWSEnabled", false);
    }

    public static void enableUltpDiagnosticAWS(boolean value) {
        putBoolean("ultpDiagnosticAWSEnabled", value);
    }

    public static boolean isExportingLogsWithData() {
        return getBoolean("exportingLogsWithData", T_StaticDefaultValues.exportLogsWithData);
    }

    public static void enableExportingLogsWithData(boolean value) {
        putBoolean("exportingLogsWithData", value);
    }

    public static boolean isPeriodicExportEnabled() {
        return getBoolean("periodicExportEnabled", true);
    }

    public static void enablePeriodicExport(boolean value) {
        putBoolean("periodicExportEnabled", value);
    }

    public static boolean isPeriodicServerResponseTestEnabled() {
        return getBoolean("periodicServerResponseTestEnabled", false);
    }

    public static void enablePeriodicServerResponseTest(boolean value) {
        putBoolean("periodicServerResponseTestEnabled", value);
    }

    public static boolean isPeriodicThroughputTestEnabled() {
        return getBoolean("periodicThroughputTestEnabled", false);
    }

    public static void enablePeriodicThroughputTest(boolean value) {
        putBoolean("periodicThroughputTestEnabled", value);
    }

    public static boolean isQoSTestOnConnectivityChangeEnabled() {
        return getBoolean("qoSTestOnConnectivityChangeEnabled", true);
    }

    public static void enableQoSTestOnConnectivityChange(boolean value) {
        putBoolean("qoSTestOnConnectivityChangeEnabled", value);
    }

    public static boolean isServerResponseTestOverCellularEnabled() {
        return getBoolean("serverResponseTestOverCellularEnabled", true);
    }

    public static void enableServerResponseTestOverCellular(boolean value) {
        putBoolean("serverResponseTestOverCellularEnabled", value);
    }

    public static boolean isServerResponseTestOverWifiEnabled() {
        return getBoolean("serverResponseTestOverWifiEnabled", true);
    }

    public static void enableServerResponseTestOverWifi(boolean value) {
        putBoolean("serverResponseTestOverWifiEnabled", value);
    }

    public static boolean isThroughputOverCellularEnabled() {
        return getBoolean("throughputOverCellularEnabled", false);
    }

    public static void enableThroughputTestOverCellular(boolean value) {
        putBoolean("throughputOverCellularEnabled", value);
    }

    public static boolean isThroughputOverWifiEnabled() {
        return getBoolean("throughputOverWifiEnabled", true);
    }

    public static void enableThroughputTestOverWifi(boolean value) {
        putBoolean("throughputOverWifiEnabled", value);
    }

    public static boolean isExportingOnCellular() {
        return getBoolean("exportingOnCellular", T_StaticDefaultValues.exportOnCellular);
    }

    public static void exportOnCellular(boolean value) {
        putBoolean("exportingOnCellular", value);
    }

    public static boolean isExportingOnWifi() {
        return getBoolean("exportingOnWifi", T_StaticDefaultValues.exportOnWifi);
    }

    public static void exportOnWifi(boolean value) {
        putBoolean("exportingOnWifi", value);
    }

    public static int getConnectivityQoSTestDelta() {
        return getInt("connectivityQoSTestDelta", T_StaticDefaultValues.DEFAULT_CONNECTIVITY_QOS_DELTA);
    }

    public static void setConnectivityQoSTestDelta(int value) {
        putInt("connectivityQoSTestDelta", value);
    }

    public static int getConnectivityVideoTestDelta() {
        return getInt("connectivityVideoTestDelta", 3600);
    }

    public static void setConnectivityVideoTestDelta(int value) {
        putInt("connectivityVideoTestDelta", value);
    }

    public static int getDltpMonitorCollectionRate() {
        return getInt("dltpMonitorCollectionRate", T_StaticDefaultValues.getDltpMonitorCollectionRate());
    }

    public static void setDltpMonitorCollectionRate(int value) {
        putInt("dltpMonitorCollectionRate", value);
    }

    public static int getUltpMonitorCollectionRate() {
        return getInt("ultpMonitorCollectionRate", T_StaticDefaultValues.getUltpMonitorCollectionRate());
    }

    public static void setUltpMonitorCollectionRate(int value) {
        putInt("ultpMonitorCollectionRate", value);
    }

    public static int getDownloadTPPostDelay() {
        return getInt("downloadTPPostDelay", 0);
    }

    public static void setDownloadTPPostDelay(int value) {
        putInt("downloadTPPostDelay", value);
    }

    public static int getUploadTPPostDelay() {
        return getInt("uploadTPPostDelay", 0);
    }

    public static void setUploadTPPostDelay(int value) {
        putInt("uploadTPPostDelay", value);
    }

    public static int getServerResponsePostDelay() {
        return getInt("serverResponsePostDelay", 0);
    }

    public static void setServerResponsePostDelay(int value) {
        putInt("serverResponsePostDelay", value);
    }

    public static int getDownloadThroughputRoundToKbps() {
        return getInt("downloadThroughputRoundToKbps", T_StaticDefaultValues.getDLTPRoundToKbps());
    }

    public static void setDownloadThroughputRoundToKbps(int value) {
        putInt("downloadThroughputRoundToKbps", value);
    }

    public static boolean getEthernetAsWiFi() {
        return getBoolean("ethernetAsWiFi", true);
    }

    public static void setEthernetAsWiFi(boolean value) {
        putBoolean("ethernetAsWiFi", value);
    }

    public static int getForegroundConnectivityQoSTestDelta() {
        return getInt("foregroundConnectivityQoSTestDelta", T_StaticDefaultValues.DEFAULT_CONNECTIVITY_QOS_DELTA);
    }

    public static void setForegroundConnectivityQoSTestDelta(int value) {
        putInt("foregroundConnectivityQoSTestDelta", value);
    }

    public static int getForegroundConnectivityVideoTestDelta() {
        return getInt("foregroundConnectivityVideoTestDelta", 3600);
    }

    public static void setForegroundConnectivityVideoTestDelta(int value) {
        putInt("foregroundConnectivityVideoTestDelta", value);
    }

    public static int getForegroundMinCellularThroughputTestDelta() {
        return getInt("foregroundMinCellularThroughputTestDelta", T_StaticDefaultValues.DEFAULT_MIN_THROUGHPUT_DELTA);
    }

    public static void setForegroundMinCellularThroughputTestDelta(int value) {
        putInt("foregroundMinCellularThroughputTestDelta", value);
    }

    public static long getForegroundMinPassiveTestDelta() {
        return getLong("foregroundMinPassiveTestDelta", T_StaticDefaultValues.minPassiveTestDeltaInSeconds);
    }

    public static void setForegroundMinPassiveTestDelta(long value) {
        putLong("foregroundMinPassiveTestDelta", value);
    }

    public static long getForegroundMinResponseTestDelta() {
        return getLong("foregroundMinResponseTestDelta", T_StaticDefaultValues.minResponseTestDeltaInSeconds);
    }

    public static void setForegroundMinResponseTestDelta(long value) {
        putLong("foregroundMinResponseTestDelta", value);
    }

    public static int getForegroundMinVideoCellularTestDelta() {
        return getInt("foregroundMinVideoCellularTestDelta", 86400);
    }

    public static void setForegroundMinVideoCellularTestDelta(int value) {
        putInt("foregroundMinVideoCellularTestDelta", value);
    }

    public static int getForegroundMinVideoWiFiTestDelta() {
        return getInt("foregroundMinVideoWiFiTestDelta", 86400);
    }

    public static void setForegroundMinVideoWiFiTestDelta(int value) {
        putInt("foregroundMinVideoWiFiTestDelta", value);
    }

    public static int getForegroundMinWiFiThroughputTestDelta() {
        return getInt("foregroundMinWiFiThroughputTestDelta", T_StaticDefaultValues.DEFAULT_MIN_THROUGHPUT_DELTA);
    }

    public static void setForegroundMinWiFiThroughputTestDelta(int value) {
        putInt("foregroundMinWiFiThroughputTestDelta", value);
    }

    public static boolean getHistoricalsEnabled() {
        return getBoolean("historicalsEnabled", T_StaticDefaultValues.getEnableHistoricals());
    }

    public static void setHistoricalsEnabled(boolean value) {
        putBoolean("historicalsEnabled", value);
    }

    public static String getICMPTestArgument() {
        return getString("iCMPTestArgument", "");
    }

    public static void setICMPTestArgument(String value) {
        putString("iCMPTestArgument", value);
    }

    public static int getICMPTestCount() {
        return getInt("iCMPTestCount", 5);
    }

    public static void setICMPTestCount(int value) {
        putInt("iCMPTestCount", value);
    }

    public static int getICMPTestPeriod() {
        return getInt("iCMPTestPeriod", 200);
    }

    public static void setICMPTestPeriod(int value) {
        putInt("iCMPTestPeriod", value);
    }

    public static String getICMPTestServer() {
        return getString("iCMPTestServer", "");
    }

    public static void setICMPTestServer(String value) {
        putString("iCMPTestServer", value);
    }

    public static int getICMPTestSize() {
        return getInt("iCMPTestSize", 56);
    }

    public static void setICMPTestSize(int value) {
        putInt("iCMPTestSize", value);
    }

    public static long getICMPTimeoutInSeconds() {
        return getLong("iCMPTimeoutInSeconds", 10L);
    }

    public static void setICMPTimeout(long value) {
        putLong("iCMPTimeoutInSeconds", value);
    }

    public static int getICMPTracerouteFirstCellularHop() {
        return getInt("iCMPTracerouteFirstCellularHop", 1);
    }

    public static void setICMPTracerouteFirstCellularHop(int value) {
        putInt("iCMPTracerouteFirstCellularHop", value);
    }

    public static int getICMPTracerouteFirstWiFiHop() {
        return getInt("iCMPTracerouteFirstWiFiHop", 1);
    }

    public static void setICMPTracerouteFirstWiFiHop(int value) {
        putInt("iCMPTracerouteFirstWiFiHop", value);
    }

    public static int getICMPTracerouteIPMaskHopCount() {
        return getInt("iCMPTracerouteIPMaskHopCount", 0);
    }

    public static void setICMPTracerouteIPMaskHopCount(int value) {
        putInt("iCMPTracerouteIPMaskHopCount", value);
    }

    public static String getICMPTracerouteIPv4Mask() {
        return getString("iCMPTracerouteIPv4Mask", "255.255.255.255");
    }

    public static void setICMPTracerouteIPv4Mask(String value) {
        putString("iCMPTracerouteIPv4Mask", value);
    }

    public static String getICMPTracerouteIPv6Mask() {
        return getString("iCMPTracerouteIPv6Mask", "/128");
    }

    public static void setICMPTracerouteIPv6Mask(String value) {
        putString("iCMPTracerouteIPv6Mask", value);
    }

    public static int getICMPTracerouteMaxHopCount() {
        return getInt("iCMPTracerouteMaxHopCount", 30);
    }

    public static void setICMPTracerouteMaxHopCount(int value) {
        putInt("iCMPTracerouteMaxHopCount", value);
    }

    public static int getICMPTracerouteNodeTimeout() {
        return getInt("iCMPTracerouteNodeTimeout", 1);
    }

    public static void setICMPTracerouteNodeTimeout(int value) {
        putInt("iCMPTracerouteNodeTimeout", value);
    }

    public static int getICMPTracerouteTestCount() {
        return getInt("iCMPTracerouteTestCount", 1);
    }

    public static void setICMPTracerouteTestCount(int value) {
        putInt("iCMPTracerouteTestCount", value);
    }

    public static int getICMPTracerouteTestPeriod() {
        return getInt("iCMPTracerouteTestPeriod", 200);
    }

    public static void setICMPTracerouteTestPeriod(int value) {
        putInt("iCMPTracerouteTestPeriod", value);
    }

    public static int getICMPTracerouteTestTimeout() {
        return getInt("iCMPTracerouteTestTimeout", 30);
    }

    public static void setICMPTracerouteTestTimeout(int value) {
        putInt("iCMPTracerouteTestTimeout", value);
    }

    public static int getInformationElementsByteLimit() {
        return getInt("informationElementsByteLimit", 512);
    }

    public static void setInformationElementsByteLimit(int value) {
        putInt("informationElementsByteLimit", value);
    }

    public static int getInformationElementsCount() {
        return getInt("informationElementsCount", 10);
    }

    public static void setInformationElementsCount(int value) {
        putInt("informationElementsCount", value);
    }

    public static int getMinCellularThroughputTestDelta() {
        return getInt("minCellularThroughputTestDelta", T_StaticDefaultValues.DEFAULT_MIN_THROUGHPUT_DELTA);
    }

    public static void setMinCellularThroughputTestDelta(int value) {
        putInt("minCellularThroughputTestDelta", value);
    }

    public static long getMinPassiveTestDelta() {
        return getLong("minPassiveTestDelta", T_StaticDefaultValues.minPassiveTestDeltaInSeconds);
    }

    public static void setMinPassiveTestDelta(long value) {
        putLong("minPassiveTestDelta", value);
    }

    public static long getMinResponseTestDelta() {
        return getLong("minResponseTestDelta", T_StaticDefaultValues.minResponseTestDeltaInSeconds);
    }

    public static void setMinResponseTestDelta(long value) {
        putLong("minResponseTestDelta", value);
    }

    public static int getMinVideoCellularTestDelta() {
        return getInt("minVideoCellularTestDelta", 86400);
    }

    public static void setMinVideoCellularTestDelta(int value) {
        putInt("minVideoCellularTestDelta", value);
    }

    public static int getMinVideoWifiTestDelta() {
        return getInt("minVideoWifiTestDelta", 86400);
    }

    public static void setMinVideoWifiTestDelta(int value) {
        putInt("minVideoWifiTestDelta", value);
    }

    public static int getMinWifiThroughputTestDelta() {
        return getInt("minWifiThroughputTestDelta", T_StaticDefaultValues.DEFAULT_MIN_THROUGHPUT_DELTA);
    }

    public static void setMinWifiThroughputTestDelta(int value) {
        putInt("minWifiThroughputTestDelta", value);
    }

    public static int getNumberOfEntriesPerTechnology() {
        return getInt("numberOfEntriesPerTechnology", T_StaticDefaultValues.getNumberOfEntriesPerTechnology());
    }

    public static void setNumberOfEntriesPerTechnology(int value) {
        putInt("numberOfEntriesPerTechnology", value);
    }

    public static int getPeriodicExportTimerFrequency() {
        return getInt("periodicExportTimerFrequency", 720);
    }

    public static void setPeriodicExportTimerFrequency(int value) {
        putInt("periodicExportTimerFrequency", value);
    }

    public static int getPeriodicPassiveTestFrequency() {
        return getInt("periodicPassiveTestFrequency", 900);
    }

    public static void setPeriodicPassiveTestFrequency(int value) {
        putInt("periodicPassiveTestFrequency", value);
    }

    public static int getPeriodicPassiveTestRandomizationFactor() {
        return getInt("periodicPassiveTestRandomizationFactor", 0);
    }

    public static void setPeriodicPassiveTestRandomizationFactor(int value) {
        putInt("periodicPassiveTestRandomizationFactor", value);
    }

    public static int getPeriodicServerResponseTestRandomizationFactor() {
        return getInt("periodicServerResponseTestRandomizationFactor", 0);
    }

    public static void setPeriodicServerResponseTestRandomizationFactor(int value) {
        putInt("periodicServerResponseTestRandomizationFactor", value);
    }

    public static int getPeriodicThroughputFrequency() {
        return getInt("periodicThroughputFrequency", 3600);
    }

    public static void setPeriodicThroughputFrequency(int value) {
        putInt("periodicThroughputFrequency", value);
    }

    public static int getPeriodicThroughputTestRandomizationFactor() {
        return getInt("periodicThroughputTestRandomizationFactor", 0);
    }

    public static void setPeriodicThroughputTestRandomizationFactor(int value) {
        putInt("periodicThroughputTestRandomizationFactor", value);
    }

    public static int getPeriodicVideoTestFrequency() {
        return getInt("periodicVideoTestFrequency", 86400);
    }

    public static void setPeriodicVideoTestFrequency(int value) {
        putInt("periodicVideoTestFrequency", value);
    }

    public static int getSamplingPeriod() {
        return getInt("samplingPeriod", T_StaticDefaultValues.getSamplingPeriod());
    }

    public static void setSamplingPeriod(int value) {
        putInt("samplingPeriod", value);
    }

    public static boolean getSciAllowNullCellIdentifierInserts() {
        return getBoolean("sciAllowNullCellIdentifierInserts", false);
    }

    public static void setSciAllowNullCellIdentifierInserts(boolean value) {
        putBoolean("sciAllowNullCellIdentifierInserts", value);
    }

    public static boolean getSciCollectOnlyRegisteredCells() {
        return getBoolean("sciCollectOnlyRegisteredCells", true);
    }

    public static void setSciCollectOnlyRegisteredCells(boolean value) {
        putBoolean("sciCollectOnlyRegisteredCells", value);
    }

    public static long getSecondaryCellTimeDelta() {
        return getLong("secondaryCellTimeDelta", 3600L);
    }

    public static void setSecondaryCellTimeDelta(long value) {
        putLong("secondaryCellTimeDelta", value);
    }

    public static int getServerResponseTestFrequency() {
        return getInt("serverResponseTestFrequency", 900);
    }

    public static void setServerResponseTestFrequency(int value) {
        putInt("serverResponseTestFrequency", value);
    }

    public static int getTimestampRoundToSeconds() {
        return getInt("timestampRoundToSeconds", T_StaticDefaultValues.getTimestampRoundToSeconds());
    }

    public static void setTimestampRoundToSeconds(int value) {
        putInt("timestampRoundToSeconds", value);
    }

    public static long getTransceivedBytesRoundToBytes() {
        return getLong("transceivedBytesRoundToBytes", T_StaticDefaultValues.getTransceivedBytesRoundToBytes());
    }

    public static void setTransceivedBytesRoundToBytes(long value) {
        putLong("transceivedBytesRoundToBytes", value);
    }

    public static boolean getTurnOffBackgroundCollection() {
        return getBoolean("turnOffBackgroundCollection", false);
    }

    public static void setTurnOffBackgroundCollection(boolean value) {
        putBoolean("turnOffBackgroundCollection", value);
    }

    public static int getUploadThroughputTestUrlSuffixRange() {
        return getInt("uploadThroughputTestUrlSuffixRange", T_StaticDefaultValues.getUploadThroughputUrlSuffixRange());
    }

    public static void setUploadThroughputTestUrlSuffixRange(int value) {
        putInt("uploadThroughputTestUrlSuffixRange", value);
    }

    public static boolean isCollectingSCIEnabled() {
        return getBoolean("collectingSCIEnabled", false);
    }

    public static void setEnableCollectingSecondaryCellInfo(boolean value) {
        putBoolean("collectingSCIEnabled", value);
    }

    public static boolean isCollectingSCIOnPassiveEnabled() {
        return getBoolean("collectingSCIOnPassiveEnabled", false);
    }

    public static void setEnableCollectingSCIOnPassive(boolean value) {
        putBoolean("collectingSCIOnPassiveEnabled", value);
    }

    public static boolean isICMPEnabled() {
        return getBoolean("iCMPEnabled", false);
    }

    public static void setICMPTestEnabled(boolean value) {
        putBoolean("iCMPEnabled", value);
    }

    public static boolean isPassiveModeEnabled() {
        return getBoolean("passiveModeEnabled", T_StaticDefaultValues.enablePassiveMode);
    }

    public static void setPassiveModeEnabled(boolean value) {
        putBoolean("passiveModeEnabled", value);
    }

    public static boolean isPeriodicPassiveTestEnabled() {
        return getBoolean("periodicPassiveTestEnabled", T_StaticDefaultValues.enablePeriodicPassiveTest);
    }

    public static void setPeriodicPassiveTestEnabled(boolean value) {
        putBoolean("periodicPassiveTestEnabled", value);
    }

    public static boolean isPeriodicVideoTestEnabled() {
        return getBoolean("periodicVideoTestEnabled", false);
    }

    public static void setEnablePeriodicVideoTest(boolean value) {
        putBoolean("periodicVideoTestEnabled", value);
    }

    public static boolean isQoSTestOnLocationChange() {
        return getBoolean("qoSTestOnLocationChange", T_StaticDefaultValues.enableQoSTestOnLocationChange);
    }

    public static void setQoSTestOnLocationChange(boolean value) {
        putBoolean("qoSTestOnLocationChange", value);
    }

    public static boolean isReportRawUDPEnabled() {
        return getBoolean("reportRawUDPEnabled", T_StaticDefaultValues.getReportRawUDP());
    }

    public static void setReportRawUDPEnabled(boolean value) {
        putBoolean("reportRawUDPEnabled", value);
    }

    public static boolean isTracerouteEnabled() {
        return getBoolean("tracerouteEnabled", false);
    }

    public static void setTracerouteEnabled(boolean value) {
        putBoolean("tracerouteEnabled", value);
    }

    public static boolean isVideoOnCellularEnabled() {
        return getBoolean("videoOnCellularEnabled", false);
    }

    public static void setVideoOnCellularEnabled(boolean value) {
        putBoolean("videoOnCellularEnabled", value);
    }

    public static boolean isVideoOnConnectionEnabled() {
        return getBoolean("videoOnConnectionEnabled", false);
    }

    public static void setVideoOnConnectionEnabled(boolean value) {
        putBoolean("videoOnConnectionEnabled", value);
    }

    public static boolean isVideoOnWiFiEnabled() {
        return getBoolean("videoOnWiFiEnabled", false);
    }

    public static void setVideoOnWiFiEnabled(boolean value) {
        putBoolean("videoOnWiFiEnabled", value);
    }

    /** The ICMP timeout also comes as a whole number of seconds. */
    public static void setICMPTimeout(int value) {
        setICMPTimeout((long) value);
    }

    public static void setSecondaryCellTimeDelta(int value) {
        setSecondaryCellTimeDelta((long) value);
    }

    /** Dynamic configuration (the DSC download) has no switch: it is always used. */
    public static boolean isDynamicConfigurationEnabled() {
        return true;
    }

    public static void setDataCollectionAllowed(Context context, boolean allowed) {
        context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
                .putString("userConsent", (allowed ? UserConsent.YES : UserConsent.NO).name()).apply();
    }

    public static UserConsent wasCollectionConsentGiven() {
        try {
            return UserConsent.valueOf(getString("userConsent", UserConsent.UNKNOWN.name()));
        } catch (Exception e) {
            return UserConsent.UNKNOWN;
        }
    }

    public static void setDynamicTestConfiguration(String configuration) {
        putString("dynamicTestConfiguration", configuration);
    }

    public static String getDynamicTestConfigurationJSONString() {
        return getString("dynamicTestConfiguration", T_StaticDefaultValues.DEFAULT_DYNAMIC_TEST_CONFIG_LIST.toString());
    }

    /**
     * The dynamic tests of the configuration, each completed from the default test; a test is
     * known by the hash of its JSON, as the configuration path keys its preferences.
     */
    public static List<TTQoSDynamicTestContainer> getDynamicTestConfigurationList(TTQoSDynamicTestContainer defaultTest) {
        List<TTQoSDynamicTestContainer> tests = new ArrayList<>();
        try {
            JSONArray configurations = new JSONArray(getDynamicTestConfigurationJSONString());
            for (int i = 0; i < configurations.length(); i++) {
                String uid = String.valueOf(configurations.getJSONObject(i).toString().hashCode());
                TTQoSDynamicTestContainer test = TNAT_SDK_ConfigurationContainer.getTestContainerFromConfiguration(
                        configurations.getJSONObject(i), uid, defaultTest);
                if (test != null) {
                    tests.add(test);
                }
            }
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "Cannot read the dynamic tests.", e);
        }
        return tests;
    }

    public static void setVideoTestList(String videoTests) {
        putString("videoTestList", videoTests);
    }

    public static List<TTQoSVideoConfig> getVideoTestList() {
        return TTQoSVideoConfig.fromJSONArray(getString("videoTestList", T_StaticDefaultValues.VIDEO_TESTS.toString()));
    }

    public static void setICMPServerList(String servers) {
        putString("icmpServerList", servers);
    }

    public static List<String> getICMPServerList() {
        List<String> servers = new ArrayList<>();
        try {
            String stored = getString("icmpServerList", "");
            if (!stored.isEmpty()) {
                servers.addAll(TUUtilityFunctions.getArrayFromJSONString(new JSONArray(stored)));
            }
        } catch (Exception e) {
            TNAT_SDK_Logger.w(TAG, "Cannot read the ICMP server list: " + e.getMessage());
        }
        return servers;
    }

    public static void setMCCMNCTestFilter(ArrayList<String> filter) {
        putString("mccmncTestFilter", new JSONArray(filter).toString());
    }

    public static ArrayList<String> getMCCMNCTestFilter() {
        return readStrings("mccmncTestFilter");
    }

    public static void setMCCCountryTestFilter(ArrayList<String> filter) {
        putString("mccCountryTestFilter", new JSONArray(filter).toString());
    }

    public static ArrayList<String> getMCCCountryTestFilter() {
        return readStrings("mccCountryTestFilter");
    }

    public static void setSSIDTestFilter(ArrayList<String> filter) {
        putString("ssidTestFilter", new JSONArray(filter).toString());
    }

    public static ArrayList<String> getSSIDTestFilter() {
        return readStrings("ssidTestFilter");
    }

    /** Stored as the configuration gives it (strings), read as the network types it names. */
    public static void setNetworkTypeFilter(ArrayList<String> filter) {
        putString("networkTypeFilter", new JSONArray(filter).toString());
    }

    public static ArrayList<Integer> getNetworkTypeFilter() {
        ArrayList<Integer> types = new ArrayList<>();
        for (String type : readStrings("networkTypeFilter")) {
            try {
                types.add(Integer.parseInt(type.trim()));
            } catch (NumberFormatException e) {
                TNAT_SDK_Logger.w(TAG, "Network type filter entry skipped: " + type);
            }
        }
        return types;
    }

    public static void setLocationFilter(ArrayList<Double[]> filter) {
        JSONArray areas = new JSONArray();
        for (Double[] area : filter) {
            JSONArray coordinates = new JSONArray();
            for (Double value : area) {
                coordinates.put(String.valueOf(value));
            }
            areas.put(coordinates);
        }
        putString("locationFilter", areas.toString());
    }

    public static ArrayList<Double[]> getLocationFilter() {
        try {
            return TUUtilityFunctions.getLocationArrayFromJSONString(new JSONArray(getString("locationFilter", "[]")));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** The global video filters are kept as the configuration sends them. */
    public static void setVideoMCCCountryTestFilter(String filter) {
        putString("videoMccCountryTestFilter", filter);
    }

    public static void setVideoMCCMNCTestFilter(String filter) {
        putString("videoMccmncTestFilter", filter);
    }

    public static void setVideoSSIDTestFilter(String filter) {
        putString("videoSsidTestFilter", filter);
    }

    public static void setVideoNetworkTypeFilter(String filter) {
        putString("videoNetworkTypeFilter", filter);
    }

    public static void setVideoLocationFilter(String filter) {
        putString("videoLocationFilter", filter);
    }

    public static void setVideoStreamErrorLimit(int limit) {
        putInt("videoStreamErrorLimit", limit);
    }

    private static ArrayList<String> readStrings(String key) {
        try {
            return TUUtilityFunctions.getArrayFromJSONString(new JSONArray(getString(key, "[]")));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
