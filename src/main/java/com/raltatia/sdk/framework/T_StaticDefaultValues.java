package com.raltatia.sdk.framework;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The SDK's defaults: codes for "error" and "not performed", the names of its broadcasts, and the
 * configuration values that apply until (or where) the downloaded configuration says otherwise.
 * The server addresses have no built-in value: they come with the configuration.
 */
class T_StaticDefaultValues {

    static final String ALT_SERVICE_NAME = "AnaSDKService";

    static final int DEFAULT_CONNECTIVITY_QOS_DELTA = 300;
    static final int DEFAULT_MIN_THROUGHPUT_DELTA = 3600;
    static final JSONArray DEFAULT_DYNAMIC_TEST_CONFIG_LIST = new JSONArray();
    static final JSONArray VIDEO_TESTS = new JSONArray();
    static final JSONArray VIDEO_LOCATION_FILTER = new JSONArray();

    static final boolean enablePassiveMode = false;
    static final boolean enablePeriodicPassiveTest = true;
    static final boolean enableQoSTestOnLocationChange = false;
    static final boolean exportLogsWithData = false;
    static final boolean exportOnCellular = false;
    static final boolean exportOnWifi = true;
    static final boolean runTestsOnPassiveLocationUpdate = false;
    static final boolean shouldAutoUpdate = true;
    static final long shouldAutoUpdateFreq = 3600L;
    static final boolean useLocationAvailabilityFlag = false;
    static final boolean useLocationAvailabilityFlagHAIL = false;

    static final long hardFileLimit = 10L * TUNumbers.ONE_MIB;
    static final long softFileLimit = 5L * TUNumbers.ONE_MIB;

    static final ArrayList<Double[]> locationFilter = new ArrayList<>();
    static final ArrayList<String> ssidTestFilter = new ArrayList<>();
    static final ArrayList<String> mccmncTestFilter = new ArrayList<>();
    static final ArrayList<String> mccCountryTestFilter = new ArrayList<>();
    static final ArrayList<String> networkTypeFilterList = new ArrayList<>();
    static final TTNATLocationRequestType locationType = TTNATLocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
    static final int locationTestTimeDelta = 60;
    static final long minPassiveTestDeltaInSeconds = 60L;
    static final long minResponseTestDeltaInSeconds = 900L;
    static final int minimumLocationAccuracy = 200;
    static final int minimumLocationAge = 300;
    static final int minimumHAILLocationAccuracy = 100;
    static final int minimumHAILLocationAge = 120;

    static final TTQoSTestSize qosTestSize = TTQoSTestSize.ONE_MB;
    static final int qosNumberOfServerResponseTestPackets = 20;
    static final int qosServerResponsePacketDelay = 50;
    static final int qosServerResponseTestPacketSize = 64;
    static final int qosServerResponseTestTimeout = 5;
    static final int qosThroughputTestDownloadTimeout = 15;
    static final int qosThroughputTestUploadTimeout = 15;

    static int getDefaultErrorCode() { return -1; }

    static int getDefaultTestNotPerformedCode() { return -2; }

    static String getDefaultErrorCodeString() { return "-1"; }

    static String getDefaultTestNotPerformedCodeString() { return "-2"; }

    static String getDefaultEmptyArrayString() { return "[]"; }

    /** An array text of n entries of the same value, e.g. (2, "-1") gives "[-1,-1]". */
    static String getDefaultStructString(int count, String value) {
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "" : ",").append(value);
        }
        return builder.append(']').toString();
    }

    static String getDefaultDeviceID() { return getDefaultErrorCodeString(); }

    /** Filled from the configuration (TUDSCConfiguration section "dsc"). */
    static String getDefaultDscUrl() { return TUDSCConfiguration.getATuUpdater(TNAT_INTERNAL_Globals.getContext()).getLatestConfigurationUrl(); }

    static String getDownloadUrl() { return ""; }

    static String getUploadUrl() { return ""; }

    static String getServerUrl() { return ""; }

    static int getUploadThroughputUrlSuffixRange() { return 0; }

    static int getDLTPRoundToKbps() { return 0; }

    static int getDltpMonitorCollectionRate() { return 0; }

    static int getUltpMonitorCollectionRate() { return 0; }

    static boolean getEnableHistoricals() { return false; }

    static double getMultiplierForDataExportBuffer() { return 0.9; }

    static int getNumberOfEntriesPerTechnology() { return 10; }

    static boolean getReportRawUDP() { return false; }

    static int getSamplingPeriod() { return 0; }

    static int getTimestampRoundToSeconds() { return 1; }

    static long getTransceivedBytesRoundToBytes() { return 1L; }

    static String getQosIcmpTtl() { return "ttqos_10"; }

    static String getNatInitializationComplete() { return "TU: NAT_INITIALIZATION_COMPLETE"; }

    static String getNatInitializationComplete_SuccessExtra() { return "TU: NAT_INITIALIZATION_SUCCESS"; }

    static String getNATInitialization_IncomingDSC_Extra() { return "TU: NAT_INITIALIZATION_INCOMING_DSC"; }

    static String getNatArchiveCompleteAction() { return "TU: NAT_ARCHIVE_COMPLETE"; }

    static String getNatUninitializationCompleteKeyExtra() { return "TU: NAT_UNINITIALIZATION_KEY"; }

    static String getNatUninitializationCompleteReferrerExtra() { return "TU: NAT_UNINITIALIZATION_REFERRER"; }

    static String getNatUninitializationCompleteIsDkExtra() { return "TU: NAT_UNINITIALIZATION_IS_DK"; }

    static String getNewDscProcessedAction() { return "TU: NEW_DSC_PROCESSED"; }

    static String getNewDSCProcessedExtra() { return "TU: NEW_DSC_PROCESSED_EXTRA"; }

    static String getStopAction() { return "TU: STOP_SDK"; }

    static String getStopActionReason() { return "TU: STOP_SDK_REASON"; }
}
