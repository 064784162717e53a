/*
 * Turns downloaded deployment configuration into stored SDK settings and exposes a snapshot of
 * those settings through final fields. The update manager cached by getUpdateManager supplies
 * "meta" and "nat" sections. setUpNATConfiguration flattens both; the "nat" part goes through
 * parseOutNatConfigurationsAndInsert into inputConfigurationSettings, which parses, defaults and
 * stores each value, and the "meta" part sets the shared auto-update statics and the refresh
 * timer. A container constructed afterwards reads the stored values back and builds the default
 * and per-UID dynamic tests. setUpNATConfiguration broadcasts whether a configuration was applied.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class TNAT_SDK_ConfigurationContainer
{
    private static final String TAG = "TNAT_SDK_ConfigurationContainer";

    /**
     * Static flag that inputConfigurationSettings sets to true first, before any parsing, so it
     * stays raised even when that call later returns false; nothing in this class clears it again.
     */
    public static boolean updateQoSParams;

    /**
     * Current automatic refresh period for the configuration, shared by all instances.
     * parseOutMetaConfigAndDSCRefresh overwrites it with the parsed "updateFrequency", or with 0
     * when that value is zero, and getLastDSCUpdateFrequency returns it.
     */
    public static long SHOULD_AUTO_UPDATE_FREQ = T_StaticDefaultValues.
            shouldAutoUpdateFreq;
    /**
     * Whether automatic configuration refresh is on, as last decided by
     * parseOutMetaConfigAndDSCRefresh: false for a missing, empty, zero or unparsable
     * "updateFrequency", true for any other number.
     */
    public static boolean SHOULD_AUTO_UPDATE = T_StaticDefaultValues.
            shouldAutoUpdate;

    /**
     * Consent state read once at construction. Unlike the settings below it is not final, so it
     * can be replaced after construction, and isDeviceIDsCollectionEnabled reads whatever it holds
     * at call time.
     */
    public TNAT_SDK_AutomationConfiguration.UserConsent collectionConsent
            = TNAT_SDK_AutomationConfiguration.wasCollectionConsentGiven();

    /**
     * Each field initialised from the configuration classes is a snapshot taken at construction.
     * Because the fields are final, settings written later by inputConfigurationSettings only show
     * up in a newly constructed container.
     */
    public final boolean enableCollectingWifiScans
            = TNAT_SDK_AutomationConfiguration.isCollectingWifiScans();
    /**
     * inputConfigurationSettings has no parameter for this switch, so it reflects whatever
     * TNAT_SDK_AutomationConfiguration already holds.
     */
    public final boolean dynamicConfigurationEnabled
            = TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled();
    /**
     * Periodic export switch, written by inputConfigurationSettings only when exportFrequency is
     * given: the text "0" stores false and any other value stores true.
     */
    public final boolean exportTimerEnabled
            = TNAT_SDK_AutomationConfiguration.isPeriodicExportEnabled();

    /**
     * Must stay declared above randomizedExportDelay, whose initializer reads it; Java runs field
     * initializers in declaration order.
     */
    public final int exportFrequency
            = TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency();
    /**
     * Export start delay drawn once per container around the export frequency. For a frequency of
     * 1440 the result lies between 720 and 2159 and is never 1440 itself; a frequency of 0 gives
     * 0.
     */
    public final int randomizedExportDelay
            = randomizeExportStartDelay(exportFrequency);

    /**
     * Export network permissions as last stored; when the configuration omits them
     * inputConfigurationSettings stores T_StaticDefaultValues.exportOnCellular and exportOnWifi.
     */
    public final boolean exportOnCellular
            = TNAT_SDK_AutomationConfiguration.isExportingOnCellular();
    public final boolean exportOnWifi
            = TNAT_SDK_AutomationConfiguration.isExportingOnWifi();
    /**
     * Stored as false when the configuration omits enableEthernetAsWiFi.
     */
    public final boolean enableEthernetAsWiFi
            = TNAT_SDK_AutomationConfiguration.getEthernetAsWiFi();

    /**
     * Periodic throughput switch, frequency and randomization factor; when the configuration omits
     * them inputConfigurationSettings stores enabled, 300 and 0.
     */
    public final boolean enablePeriodicThroughputTest
            = TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled();
    public final int periodicThroughputTestFrequency
            = TNAT_SDK_AutomationConfiguration.getPeriodicThroughputFrequency();
    public final int periodicThroughputTestRandomizationFactor
            = TNAT_SDK_AutomationConfiguration.getPeriodicThroughputTestRandomizationFactor();
    /**
     * Periodic server response switch, frequency and randomization factor; the stored values when
     * omitted are enabled, 60 and 0.
     */
    public final boolean enablePeriodicServerResponse
            = TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled();
    public final int periodicServerResponseTestFrequency
            = TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency();
    public final int periodicServerResponseTestRandomizationFactor
            = TNAT_SDK_AutomationConfiguration.getPeriodicServerResponseTestRandomizationFactor();
    /**
     * Per-network test switches; each of these four defaults to false when omitted, so a test type
     * must be enabled explicitly for each network.
     */
    public final boolean enableServerResponseTestOverCellular
            = TNAT_SDK_AutomationConfiguration.isServerResponseTestOverCellularEnabled();
    public final boolean enableThroughputTestOverCellular
            = TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled();
    public final boolean enableThroughputTestOverWifi
            = TNAT_SDK_AutomationConfiguration.isThroughputOverWifiEnabled();
    public final boolean enableServerResponseTestOverWifi
            = TNAT_SDK_AutomationConfiguration.isServerResponseTestOverWifiEnabled();

    /**
     * Whether logs are exported with the data; the fallback is
     * T_StaticDefaultValues.exportLogsWithData, fed from the configuration key
     * "exportErrorLogsWithData".
     */
    public final boolean enableExportingLogsWithData
            = TNAT_SDK_AutomationConfiguration.isExportingLogsWithData();

    /**
     * Stored as true when omitted; the configuration key that feeds it is
     * "enableQoSTestOnConnectivityChangeV2".
     */
    public final boolean enableQoSTestOnConnectivityChange
            = TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled();

    /**
     * Location-change tests fall back to T_StaticDefaultValues.enableQoSTestOnLocationChange when
     * omitted.
     */
    public final boolean enableQoSTestOnLocationChange
            = TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange();

    /**
     * Passive mode falls back to T_StaticDefaultValues.enablePassiveMode and is fed from the
     * configuration key "enablePassiveTest".
     */
    public final boolean enablePassiveMode
            = TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled();
    /**
     * Periodic passive test switch with its frequency and randomization factor; omitted values
     * become T_StaticDefaultValues.enablePeriodicPassiveTest, 30 and 0.
     */
    public final boolean enablePeriodicPassiveTest
            = TNAT_SDK_AutomationConfiguration.isPeriodicPassiveTestEnabled();
    public final int periodicPassiveTestFrequency
            = TNAT_SDK_AutomationConfiguration.getPeriodicPassiveTestFrequency();
    public final int periodicPassiveTestRandomizationFactor
            = TNAT_SDK_AutomationConfiguration.getPeriodicPassiveTestRandomizationFactor();
    /**
     * Minimum passive test spacing, long-valued and defaulting to
     * T_StaticDefaultValues.minPassiveTestDeltaInSeconds; it is also the fallback stored for
     * foregroundMinPassiveTestDelta.
     */
    public final long minPassiveTestDelta
            = TNAT_SDK_AutomationConfiguration.getMinPassiveTestDelta();
    /**
     * Minimum response test spacing, also long-valued, defaulting to
     * T_StaticDefaultValues.minResponseTestDeltaInSeconds.
     */
    public final long minResponseTestDelta
            = TNAT_SDK_AutomationConfiguration.getMinResponseTestDelta();
    /**
     * Throughput spacing per network, both int-valued and defaulting to
     * T_StaticDefaultValues.DEFAULT_MIN_THROUGHPUT_DELTA.
     */
    public final int minCellularThroughputTestDelta
            = TNAT_SDK_AutomationConfiguration.getMinCellularThroughputTestDelta();
    public final int minWiFiThroughputTestDelta
            = TNAT_SDK_AutomationConfiguration.getMinWifiThroughputTestDelta();
    /**
     * Stored as false when the configuration omits turnOffBackgroundCollection.
     */
    public final boolean turnOffBackgroundCollection
            = TNAT_SDK_AutomationConfiguration.getTurnOffBackgroundCollection();


    //Delta for connectivity based test
    public final int connectivityQoSTestDelta
            = TNAT_SDK_AutomationConfiguration.getConnectivityQoSTestDelta();

    //post delay times
    public final int dlTpPostDelay
            = TNAT_SDK_AutomationConfiguration.getDownloadTPPostDelay();
    /**
     * The three post delays default to 0 when omitted. They are also copied into every dynamic
     * test, because getTestContainerFromConfiguration takes them from the default test and never
     * from a test's own JSON.
     */
    public final int ulTpPostDelay
            = TNAT_SDK_AutomationConfiguration.getUploadTPPostDelay();
    public final int srPostDelay
            = TNAT_SDK_AutomationConfiguration.getServerResponsePostDelay();

    // Download and upload throughput test diagnostics to AWS.
    public final boolean enableDltpDiagnosticAWS
            = TNAT_SDK_AutomationConfiguration.isDltpDiagnosticAWSEnabled();
    /**
     * Both diagnostics switches default to false when omitted.
     */
    public final boolean enableUltpDiagnosticAWS
            = TNAT_SDK_AutomationConfiguration.isUltpDiagnosticAWSEnabled();

    // Location collection parameters
    public final int locationUpdateDistance
            = TNAT_SDK_LocationConfiguration.getLocationUpdateDistance();
    /**
     * Active location update time, stored as 20 when omitted; the configuration key that feeds it
     * is "locationUpdateTime". The update distance above defaults to 30.
     */
    public final int locationActiveUpdateTime
            = TNAT_SDK_LocationConfiguration.getLocationActiveUpdateTime();
    /**
     * Passive location update time, stored as 10 when omitted.
     */
    public final int locationPassiveUpdateTime
            = TNAT_SDK_LocationConfiguration.getLocationPassiveUpdateTime();
    /**
     * Background location update time, stored as 900 when omitted and fed from the key
     * "locationBackgroundUpdateTime".
     */
    public final int locationUpdateTimeBackground
            = TNAT_SDK_LocationConfiguration.getLocationUpdateTimeBackground();
    /**
     * Stored through setLocationType as an integer priority; the fallback is the priority of
     * T_StaticDefaultValues.locationType.
     */
    public final TTNATLocationRequestType locationRequestType
            = TNAT_SDK_LocationConfiguration.getLocationType();
    /**
     * General age and accuracy limits, defaulting to T_StaticDefaultValues.minimumLocationAge and
     * minimumLocationAccuracy.
     */
    public final int minimumLocationAge
            = TNAT_SDK_LocationConfiguration.getMinimumLocationAge();
    public final int minimumLocationAccuracy
            = TNAT_SDK_LocationConfiguration.getMinimumLocationAccuracy();
    /**
     * HAIL age and accuracy limits are stored separately from the general ones and have their own
     * T_StaticDefaultValues defaults.
     */
    public final int minimumHAILLocationAge
            = TNAT_SDK_LocationConfiguration.getMinimumLocationAgeHAIL();
    public final int minimumHAILLocationAccuracy
            = TNAT_SDK_LocationConfiguration.getMinimumLocationAccuracyHAIL();
    /**
     * Availability flags are kept separately for collection and for HAIL, each with its own
     * T_StaticDefaultValues default.
     */
    public final boolean useLocationAvailabilityFlag
            = TNAT_SDK_LocationConfiguration.getUseLocationAvailabilityFlag();
    public final boolean useLocationAvailabilityFlagHAIL
            = TNAT_SDK_LocationConfiguration.getUseLocationAvailabilityFlagHAIL();
    /**
     * Falls back to T_StaticDefaultValues.runTestsOnPassiveLocationUpdate when omitted.
     */
    public final boolean runTestsOnPassiveLocationUpdate
            = TNAT_SDK_LocationConfiguration.getRunTestsOnPassiveLocationUpdate();

    /**
     * Falls back to T_StaticDefaultValues.locationTestTimeDelta and is copied into
     * foregroundLocationTestTimeDelta when no foreground override is given.
     */
    public final int locationTestTimeDelta
            = TNAT_SDK_LocationConfiguration.getLocationTestTimeDelta();

    /**
     * Location server response and throughput deltas both default to 1 and each seeds its
     * foreground counterpart when no override is given.
     */
    public final int locationServerResponseTestDelta
            = TNAT_SDK_LocationConfiguration.getLocationServerResponseTestDelta();

    public final int locationThroughputTestDelta
            = TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta();

    //File size limits
    public final long softFileLimit
            = TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation();
    /**
     * Both limits are passed to TUDBUtilityFunctions.setFileSizeLimits at the start of the
     * constructor; they hold values that inputConfigurationSettings parsed with Integer.parseInt.
     */
    public final long hardFileLimit
            = TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation();

    /**
     * Secondary cell info collection defaults to true when omitted, while collection on passive
     * defaults to false and the time delta to 0.
     */
    public final boolean enableCollectingSecondaryCellInfo
            = TNAT_SDK_AutomationConfiguration.isCollectingSCIEnabled();
    public final boolean enableCollectingSCIOnPassive
            = TNAT_SDK_AutomationConfiguration.isCollectingSCIOnPassiveEnabled();
    /**
     * Long-valued time delta for secondary cell collection, 0 when omitted.
     */
    public final long secondaryCellTimeDelta
            = TNAT_SDK_AutomationConfiguration.getSecondaryCellTimeDelta();

    /**
     * Registered-cells-only collection defaults to false, while allowing null cell identifier
     * inserts defaults to true.
     */
    public final boolean sciCollectOnlyRegisteredCells
            = TNAT_SDK_AutomationConfiguration.getSciCollectOnlyRegisteredCells();

    public final boolean sciAllowNullCellIdentifierInserts
            = TNAT_SDK_AutomationConfiguration.getSciAllowNullCellIdentifierInserts();


    // information elements collection

    public final boolean enableCollectingInformationElements
            = TNAT_SDK_AutomationConfiguration.enableCollectingInformationElements();

    /**
     * Count and byte limit for information elements both default to 0 when omitted.
     */
    public final int informationElementsCount
            = TNAT_SDK_AutomationConfiguration.getInformationElementsCount();

    public final int informationElementsByteLimit
            = TNAT_SDK_AutomationConfiguration.getInformationElementsByteLimit();

    // service state collection
    public final boolean enableCollectingServiceStateWifi
            = TNAT_SDK_AutomationConfiguration.enableCollectingServiceStateWifi();
    /**
     * Service state collection for both networks and the secondary cell change trigger default to
     * false.
     */
    public final boolean enableCollectingServiceStateCellular
            = TNAT_SDK_AutomationConfiguration.enableCollectingServiceStateCellular();

    // secondary cell change trigger collection
    public final boolean enableCollectingSecondaryCellChangeTrigger
            = TNAT_SDK_AutomationConfiguration.enableCollectingSecondaryCellChangeTrigger();

    /*
     * ICMP / Traceroute test configuration
     */
    // Enables ICMP test
    public final boolean icmpEnabled;
    // Enable traceroute tests
    public final boolean enableTracerouteWithServerResponseTest;
    // ICMP test server
    public final String  icmptTestUrl;
    // Number of ICMP packets to send in the test
    public final int     icmpTestCount;
    // Size of each ICMP packet
    public final int     icmpTestSize;
    // Period between ICMP packets
    public final int     icmpTestPeriod;
    // Additional ICMP arguments
    public final String  icmpTestArguments;
    // List of ICMP servers
    public final List<String> icmpServerList;

    // ICMP timeout in seconds
    public final long    icmpTimeout;

    // Traceroute test settings

    // The maximum hop count of a traceroute
    public final int     icmpTracerouteMaxHopCount;
    // The timeout of each hop in traceroute
    public final int     icmpTracerouteNodeTimeout;
    // The test period between ICMPs in traceroutes
    public final int     icmpTracerouteTestPeriod;
    // The timeout of a traceroute
    public final int     icmpTracerouteTestTimeout;
    // The number of traceroutes to be performed
    public final int     icmpTracerouteTestCount;
    // The first hop in a cellular traceroute
    public final int     icmpTracerouteFirstCellularHop;
    // The first hop in a WiFi traceroute
    public final int     icmpTracerouteFirstWiFiHop;
    // The IPv4 mask used when performing traceroutes
    public final String  icmpTracerouteIPv4Mask;
    // The IPv6 mask used when performing traceroutes
    public final String  icmpTracerouteIPv6Mask;
    // The hop count for the IP masks
    public final int     icmpTracerouteIPMaskCount;


    // Video tests
    public final boolean isExoPlayerDASHAvailable;
    /**
     * Like isExoPlayerDASHAvailable, true only when the general ExoPlayer check passes and the HLS
     * media source class is also found.
     */
    public final boolean isExoPlayerHLSAvailable;
    /**
     * The video settings are assigned in the constructor body, which runs after every field
     * initializer above.
     */
    public final boolean enableVideoTestOnConnection;
    public final boolean enableVideoTestOverCellular;
    public final boolean enableVideoTestOverWifi;
    public final boolean enablePeriodicVideoTest;
    /**
     * Stored as 86400 when omitted, the same default used for both minimum video deltas.
     */
    public final int     periodicVideoTestFrequency;
    /**
     * Read back from the list stored through setVideoTestList, whose fallback is
     * T_StaticDefaultValues.VIDEO_TESTS.
     */
    public final List<TTQoSVideoConfig> videoTestsList;
    /**
     * Defaults to 0 when omitted and seeds foregroundConnectivityVideoTestDelta when no foreground
     * override is given.
     */
    public final int     connectivityVideoTestDelta;

    /**
     * Both minimum video deltas are also passed to
     * TNAT_SDK_NetworkFilter.setFirstRandomVideoStartTime during construction.
     */
    public final int     minVideoCellularTestDelta;
    public final int     minVideoWiFiTestDelta;

    /**
     * From here to tutFloorInstallInSeconds, every value except dscHash comes from the updater
     * returned by TUDSCConfiguration.getATuUpdater, not from the settings stored by
     * inputConfigurationSettings.
     */
    public final long    monthlyCellularQuota;
    public final long    monthlyWifiQuota;
    /**
     * Video quotas are read separately from the general monthly quotas.
     */
    public final long    videoCellularMonthlyQuota;
    public final long    videoWifiMonthlyQuota;
    /**
     * HAIL URL, switches and deltas all come from the same updater.
     */
    public final String  hailURL;
    public final boolean hailWifiEnabled;
    public final boolean hailCellularEnabled;
    public final int     hailWifiDelta;
    public final int     hailCellularDelta;
    public final boolean hailStringParamReportingEnabled;
    /**
     * Consulted by isDeviceIDsCollectionEnabled only while the consent answer is still UNKNOWN.
     */
    public final boolean isUserConsentRequired;
    public final ArrayList<Double[]> optionalDataLocationFilter;
    public final ArrayList<Double[]> collectionLocationFilter;
    public final String videoLinkResolverServer;
    /**
     * Hash of the last processed configuration as recorded by TUConfiguration.getLastDSCHash.
     */
    public final String dscHash;
    /**
     * Device ID switch from the updater; consent for that collection is decided separately by
     * isDeviceIDsCollectionEnabled.
     */
    public final boolean enableDeviceID;
    public final long tutFloorInstallInSeconds;

    //Dynamic config
    public final TTQoSDynamicTestContainer defaultTestConfiguration;
    /**
     * Built by getDynamicTestConfigurationList with defaultTestConfiguration passed in, so the
     * default test must be created before this list.
     */
    public final List<TTQoSDynamicTestContainer> dynamicTestList;

    /**
     * Foreground variants of the deltas. When the configuration gives no foreground override,
     * inputConfigurationSettings stores the matching non-foreground value, so each equals its
     * counterpart unless overridden.
     */
    public final int foregroundConnectivityQoSTestDelta;
    public final int foregroundConnectivityVideoTestDelta;
    public final int foregroundLocationServerResponseTestDelta;
    public final int foregroundLocationThroughputTestDelta;
    public final int foregroundLocationTestTimeDelta;
    public final long foregroundMinPassiveTestDelta;
    public final long foregroundMinResponseTestDelta;
    public final int foregroundMinCellularThroughputTestDelta;
    public final int foregroundMinWiFiThroughputTestDelta;
    public final int foregroundMinVideoCellularTestDelta;
    public final int foregroundMinVideoWiFiTestDelta;
    /**
     * The HAIL foreground deltas come from the updater rather than from the "foregroundOverrides"
     * section used for the other foreground values.
     */
    public final int foregroundHailWiFiDelta;
    public final int foregroundHailCellularDelta;
    public final int locationDecimalPrecision;

    /**
     * Traceroute internal address switches, read from the updater.
     */
    public final boolean enableInternalAddressForWifiTraceroute;
    public final boolean enableInternalAddressForCellularTraceroute;

    public final long validTimeTolerance;

    // Diagnostics data collection
    public final boolean enableHistoricals;
    /**
     * Sampling period and the values below come from the nested
     * "historicalDownloadThroughputAndTransBytesConfig" object, while enableHistoricals is a
     * top-level key; each omitted value falls back to a T_StaticDefaultValues getter.
     */
    public final int samplingPeriod;
    public final int numberOfEntriesPerTechnology;
    public final int timestampRoundToSeconds;
    public final int downloadThroughputRoundToKbps;
    public final long transceivedBytesRoundToBytes;
    /**
     * Set only through parseDiagnosticsConfig, so it keeps its previously stored value whenever
     * the configuration has no "diagnostics" entry or that entry is not valid JSON.
     */
    public final boolean isReportRawUDPEnabled;


    /**
     * Builds the snapshot in two phases: all field initializers run first, so the file limits,
     * post delays and export frequency are set when this body starts; the body then reads the
     * ICMP, video, quota and dynamic test values and pushes side effects into TUDBUtilityFunctions
     * and TNAT_SDK_NetworkFilter.
     */
    public TNAT_SDK_ConfigurationContainer()
    {
        // Constructing a container applies the stored file size limits as a side effect, using
        // values the initializers have already read.
        TUDBUtilityFunctions.setFileSizeLimits(softFileLimit, hardFileLimit);

        // ICMP values as stored by inputConfigurationSettings, whose defaults when omitted are
        // ICMP enabled, traceroute disabled, 5 packets of size 56, a period of 1000, a timeout of
        // 10 and an empty argument string.
        icmpEnabled = TNAT_SDK_AutomationConfiguration.isICMPEnabled();
        enableTracerouteWithServerResponseTest = TNAT_SDK_AutomationConfiguration.isTracerouteEnabled();
        icmptTestUrl = TNAT_SDK_AutomationConfiguration.getICMPTestServer();
        icmpTestCount = TNAT_SDK_AutomationConfiguration.getICMPTestCount();
        icmpTestSize = TNAT_SDK_AutomationConfiguration.getICMPTestSize();
        icmpTestPeriod = TNAT_SDK_AutomationConfiguration.getICMPTestPeriod();
        icmpTestArguments = TNAT_SDK_AutomationConfiguration.getICMPTestArgument();
        // The server list was stored as the JSON text of the configured array, or as an empty
        // string when none was given.
        icmpServerList = TNAT_SDK_AutomationConfiguration.getICMPServerList();
        icmpTimeout = TNAT_SDK_AutomationConfiguration.getICMPTimeoutInSeconds();


        icmpTracerouteMaxHopCount = TNAT_SDK_AutomationConfiguration.getICMPTracerouteMaxHopCount();
        icmpTracerouteNodeTimeout = TNAT_SDK_AutomationConfiguration.getICMPTracerouteNodeTimeout();
        icmpTracerouteTestPeriod = TNAT_SDK_AutomationConfiguration.getICMPTracerouteTestPeriod();
        icmpTracerouteTestTimeout = TNAT_SDK_AutomationConfiguration.getICMPTracerouteTestTimeout();
        icmpTracerouteTestCount = TNAT_SDK_AutomationConfiguration.getICMPTracerouteTestCount();
        icmpTracerouteFirstCellularHop = TNAT_SDK_AutomationConfiguration.getICMPTracerouteFirstCellularHop();
        icmpTracerouteFirstWiFiHop = TNAT_SDK_AutomationConfiguration.getICMPTracerouteFirstWiFiHop();
        icmpTracerouteIPv4Mask = TNAT_SDK_AutomationConfiguration.getICMPTracerouteIPv4Mask();
        icmpTracerouteIPv6Mask = TNAT_SDK_AutomationConfiguration.getICMPTracerouteIPv6Mask();
        icmpTracerouteIPMaskCount = TNAT_SDK_AutomationConfiguration.getICMPTracerouteIPMaskHopCount();

        // Checked once and reused; because && short-circuits, the class lookups below only happen
        // when the library as a whole is present.
        boolean exoPlayerLibraryAvailable = TUUtilityFunctions.
                isExoPlayerLibraryAvailable();

        // DASH support needs both the general library and the named DASH media source class.
        isExoPlayerDASHAvailable = exoPlayerLibraryAvailable &&
                (TUUtilityFunctions.
                        isExoPlayerLibAvailable("com.google." +
                                "android.exoplayer2.source.dash.DashMediaSource")
                );

        isExoPlayerHLSAvailable = exoPlayerLibraryAvailable &&
                (TUUtilityFunctions.
                        isExoPlayerLibAvailable("com.google.android.exoplayer2." +
                                "source.hls.HlsMediaSource")
                );

        // Video switches all default to false when omitted.
        enableVideoTestOnConnection = TNAT_SDK_AutomationConfiguration.isVideoOnConnectionEnabled();
        enableVideoTestOverCellular = TNAT_SDK_AutomationConfiguration.isVideoOnCellularEnabled();
        enableVideoTestOverWifi = TNAT_SDK_AutomationConfiguration.isVideoOnWiFiEnabled();
        enablePeriodicVideoTest = TNAT_SDK_AutomationConfiguration.isPeriodicVideoTestEnabled();
        periodicVideoTestFrequency = TNAT_SDK_AutomationConfiguration.getPeriodicVideoTestFrequency();
        // Must be read after the video settings have been stored; the stored list falls back to
        // T_StaticDefaultValues.VIDEO_TESTS.
        videoTestsList = TNAT_SDK_AutomationConfiguration.getVideoTestList();
        connectivityVideoTestDelta = TNAT_SDK_AutomationConfiguration.getConnectivityVideoTestDelta();
        minVideoCellularTestDelta  = TNAT_SDK_AutomationConfiguration.getMinVideoCellularTestDelta();
        minVideoWiFiTestDelta      = TNAT_SDK_AutomationConfiguration.getMinVideoWifiTestDelta();

        // Construction side effect: the first random video start time is seeded from the two
        // minimum video deltas, which must already be assigned above.
        TNAT_SDK_NetworkFilter.setFirstRandomVideoStartTime(
                TNAT_INTERNAL_Globals.getContext(),
                minVideoCellularTestDelta,
                minVideoWiFiTestDelta);

        // Each updater value makes its own getATuUpdater call with the global context; nothing
        // here holds the updater between calls.
        monthlyCellularQuota      = TUDSCConfiguration.getATuUpdater(
                TNAT_INTERNAL_Globals.getContext()).
                getMobileMonthlyQuota();
        monthlyWifiQuota          = TUDSCConfiguration.getATuUpdater(
                TNAT_INTERNAL_Globals.getContext()).
                getWifiMonthlyQuota();

        videoCellularMonthlyQuota = TUDSCConfiguration.getATuUpdater(
                TNAT_INTERNAL_Globals.getContext()).
                getVideoMobileMonthlyQuota();
        videoWifiMonthlyQuota     = TUDSCConfiguration.getATuUpdater(
                TNAT_INTERNAL_Globals.getContext()).
                getVideoWifiMonthlyQuota();

        // The HAIL URL may differ from the test URLs stored in preferences, since it comes from
        // the updater.
        hailURL                       = TUDSCConfiguration.
                getATuUpdater(TNAT_INTERNAL_Globals.getContext()).
                getHailURL();

        hailWifiEnabled               = TUDSCConfiguration.
                getATuUpdater(TNAT_INTERNAL_Globals.getContext()).
                getHailWifiEnabled();

        hailCellularEnabled           = TUDSCConfiguration.
                getATuUpdater(TNAT_INTERNAL_Globals.getContext()).
                getHailCellEnabled();

        hailWifiDelta                 = TUDSCConfiguration.
                getATuUpdater(TNAT_INTERNAL_Globals.getContext()).
                getHailWiFiDelta();

        hailCellularDelta             = TUDSCConfiguration.
                getATuUpdater(TNAT_INTERNAL_Globals.getContext()).
                getHailCellDelta();

        hailStringParamReportingEnabled = TUDSCConfiguration.
                getATuUpdater(TNAT_INTERNAL_Globals.getContext()).
                getHailStringParamReporting();

        // Copied into a final field so isDeviceIDsCollectionEnabled can decide without querying
        // the updater again.
        isUserConsentRequired     = TUDSCConfiguration.
                getATuUpdater(TNAT_INTERNAL_Globals.getContext()).
                isUserConsentRequired();

        // Optional data and collection location filters are read as lists of Double arrays from
        // the updater.
        optionalDataLocationFilter    = TUDSCConfiguration.
                getATuUpdater(TNAT_INTERNAL_Globals.getContext()).
                getOptionalDataLocationFilter();

        collectionLocationFilter    = TUDSCConfiguration.
        getATuUpdater(TNAT_INTERNAL_Globals.getContext()).
        getEnableCollectionLocationFilter();

        videoLinkResolverServer       = TUDSCConfiguration.
                getATuUpdater(TNAT_INTERNAL_Globals.getContext()).
                getLatestVideoLinkRetrievalUrl();

        // Read through TUConfiguration with the global context instead of through the updater.
        dscHash                       = TUConfiguration.
                getLastDSCHash(TNAT_INTERNAL_Globals.getContext());

        enableDeviceID                = TUDSCConfiguration.
                getATuUpdater(TNAT_INTERNAL_Globals.getContext()).
                getEnableDeviceId();

        // Install floor value in seconds, read from the updater.
        tutFloorInstallInSeconds      = TUDSCConfiguration.
                getATuUpdater(TNAT_INTERNAL_Globals.getContext()).
                getTutFloorInstallInSeconds();

        //Create default configuration
        defaultTestConfiguration = getDefaultTestFromPreference();

        //Set up list of tests
        this.dynamicTestList = TNAT_SDK_AutomationConfiguration.getDynamicTestConfigurationList(defaultTestConfiguration);

        foregroundConnectivityQoSTestDelta     = TNAT_SDK_AutomationConfiguration.getForegroundConnectivityQoSTestDelta();
        foregroundConnectivityVideoTestDelta   = TNAT_SDK_AutomationConfiguration.getForegroundConnectivityVideoTestDelta();
        foregroundLocationServerResponseTestDelta = TNAT_SDK_LocationConfiguration.getForegroundLocationServerResponseTestDelta();
        foregroundLocationThroughputTestDelta = TNAT_SDK_LocationConfiguration.getForegroundLocationThroughputTestDelta();
        foregroundLocationTestTimeDelta = TNAT_SDK_LocationConfiguration.getForegroundLocationTestTimeDelta();
        foregroundMinPassiveTestDelta = TNAT_SDK_AutomationConfiguration.getForegroundMinPassiveTestDelta();
        foregroundMinResponseTestDelta = TNAT_SDK_AutomationConfiguration.getForegroundMinResponseTestDelta();
        foregroundMinCellularThroughputTestDelta = TNAT_SDK_AutomationConfiguration.getForegroundMinCellularThroughputTestDelta();
        foregroundMinWiFiThroughputTestDelta = TNAT_SDK_AutomationConfiguration.getForegroundMinWiFiThroughputTestDelta();
        foregroundMinVideoCellularTestDelta = TNAT_SDK_AutomationConfiguration.getForegroundMinVideoCellularTestDelta();
        foregroundMinVideoWiFiTestDelta = TNAT_SDK_AutomationConfiguration.getForegroundMinVideoWiFiTestDelta();
        // Foreground HAIL deltas follow the same updater path as the other HAIL values.
        foregroundHailWiFiDelta = TUDSCConfiguration
                .getATuUpdater(TNAT_INTERNAL_Globals.getContext())
                .getForegroundHailWiFiDelta();
        foregroundHailCellularDelta = TUDSCConfiguration
                .getATuUpdater(TNAT_INTERNAL_Globals.getContext())
                .getForegroundHailCellDelta();
        locationDecimalPrecision = TUDSCConfiguration
                .getATuUpdater(TNAT_INTERNAL_Globals.getContext())
                .getLocationDecimalPrecision();

        enableInternalAddressForWifiTraceroute =
                TUDSCConfiguration.getATuUpdater(
                        TNAT_INTERNAL_Globals.getContext())
                        .getTutEnableInternalAddressForWifiTraceroute();
        enableInternalAddressForCellularTraceroute =
                TUDSCConfiguration.getATuUpdater(
                        TNAT_INTERNAL_Globals.getContext())
                        .getTutEnableInternalAddressForCellularTraceroute();

        // Tolerance value read from the updater, not from the "nat" section.
        validTimeTolerance =
                TUDSCConfiguration.getATuUpdater(
                        TNAT_INTERNAL_Globals.getContext()).getValidTimeTolerance();

        // Historicals settings as stored by inputConfigurationSettings, each defaulted by a
        // T_StaticDefaultValues getter when omitted.
        enableHistoricals                = TNAT_SDK_AutomationConfiguration.getHistoricalsEnabled();
        samplingPeriod                   = TNAT_SDK_AutomationConfiguration.getSamplingPeriod();
        numberOfEntriesPerTechnology     = TNAT_SDK_AutomationConfiguration.getNumberOfEntriesPerTechnology();
        timestampRoundToSeconds          = TNAT_SDK_AutomationConfiguration.getTimestampRoundToSeconds();
        downloadThroughputRoundToKbps    = TNAT_SDK_AutomationConfiguration.getDownloadThroughputRoundToKbps();
        transceivedBytesRoundToBytes     = TNAT_SDK_AutomationConfiguration.getTransceivedBytesRoundToBytes();

        // Only changes when parseDiagnosticsConfig runs with a parsable diagnostics object.
        isReportRawUDPEnabled = TNAT_SDK_AutomationConfiguration.isReportRawUDPEnabled();
    }

    /**
     * Sends a broadcast through TUBroadcastManager carrying the action from
     * T_StaticDefaultValues.getNewDscProcessedAction and a boolean extra; setUpNATConfiguration
     * sends false when its signature check stops processing and true after the sections are
     * applied.
     */
    public static void broadcastNewDSCIn(boolean success)
    {
        Intent intent = new Intent();

        intent.setAction(T_StaticDefaultValues.getNewDscProcessedAction());

        // Receivers must read the result with the key from
        // T_StaticDefaultValues.getNewDSCProcessedExtra.
        intent.putExtra(T_StaticDefaultValues.getNewDSCProcessedExtra(), success);

        // Uses the global context rather than a caller-supplied one.
        TUBroadcastManager.getInstance(TNAT_INTERNAL_Globals.
                getContext()).sendBroadcast(intent);
    }

    /**
     * Chooses between a queued pull and an immediate apply. A pull without natSettings is enqueued
     * as a TNAT_SDK_DSC_Pull job and true is returned at once, without waiting for its outcome;
     * every other combination runs setUpNATConfiguration on the calling thread and returns its
     * result.
     */
    public static boolean downloadAndProcessDSC(Context context, boolean dscPull, boolean forceRefresh, boolean natSettings)
    {
        TNAT_SDK_Logger.i("TNAT_SDK_ConfigurationContainer", "DOWNLOAD AND PROCESS DSC");
        // Enqueue a DSC pull on the network queue

        if(dscPull && !natSettings)
        {
            // The job goes to the end of the network queue under the tag "_DSC", built with true
            // as its second argument and forceRefresh passed through.
            TUNetworkQueue_Controller.

                    addToEndOfQueue(new TNAT_SDK_DSC_Pull(context, true, forceRefresh),
                            "_DSC");
            return true;
        }

        // False is passed as the last argument, so setLocalValues receives start = true and the
        // refresh timer can be restarted; natSettings only decides whether the queued path above
        // is taken.
        return setUpNATConfiguration(context, dscPull, forceRefresh, false);
    }

    /**
     * Fetches one named section of the downloaded configuration and flattens its top level into a
     * string map. Returns null when the section is missing, empty or fails to parse, logging parse
     * failures, so callers treat null as nothing to apply.
     */
    public static Map<String, String> getConfigurationForDeployment(
            TUDSCUpdateManager TNAT_SDK_updateMan,
            String configKey)
    {
        try
        {
            String json = TNAT_SDK_updateMan.
                    getConfigurationJSON(configKey);

            // A null or empty section yields null rather than an empty map, which setLocalValues
            // and setUpDSCAutoRefreshOnStart then skip.
            if(json == null || json.equals(""))
            {
                return null;
            }

            // A section that is not a JSON object throws here and is turned into null by the
            // catch.
            JSONObject jsonObject = new JSONObject(json);

            // Nested objects and arrays come back as JSON text, which is why later parsers wrap
            // values such as "default" and "qos" in new JSONObject again.
            return getKeysFromJson(jsonObject);
        }
        catch (Exception e)
        {
            TNAT_SDK_Logger.e("TNAT_SDK_ConfigurationContainer", "get " +
                    "configuration for deployment  error1   " ,e);

            return null;
        }
    }

    /**
     * Builds the fallback dynamic test from stored preferences and static configuration: the URL,
     * HTTP method and QT server preferences written by inputConfigurationSettings, the filters and
     * QoS values from the configuration classes, and this instance's post delays. Called from the
     * constructor after the field initializers, so dlTpPostDelay, ulTpPostDelay and srPostDelay
     * are already set.
     */
    private TTQoSDynamicTestContainer getDefaultTestFromPreference()
    {
        // Starts empty so a missing, empty or malformed "QTServers" preference all produce an
        // empty object.
        JSONObject qtServersJson = new JSONObject();

        String storedQtServers = TUConfiguration.getValueFromPreferenceKey(
                TNAT_INTERNAL_Globals.getContext(),
                "QTServers");

        // The preference holds {"qtServers": [...]} as written by inputConfigurationSettings, or
        // "{}" when no servers were configured.
        if(storedQtServers != null &&
                !storedQtServers.equals(""))
        {
            try
            {
                qtServersJson = new JSONObject(storedQtServers);
            }
            catch(Exception e)
            {
                // A malformed stored value is replaced by an empty object instead of failing
                // container construction.
                qtServersJson = new JSONObject();
            }
        }

        // The URL preferences are written whenever an inputConfigurationSettings call reaches its
        // URL step, so they hold the last configured value or the static default.
        String default_downloadThroughPutURL = TUConfiguration.
                getValueFromPreferenceKey(
                        TNAT_INTERNAL_Globals.getContext(),
                        "DownloadURL");

        // Only null falls back to the static default; an empty stored string is kept as the URL.
        if(default_downloadThroughPutURL == null)
        {
            default_downloadThroughPutURL = T_StaticDefaultValues.getDownloadUrl();
        }

        String default_uploadThroughPutURL = TUConfiguration.
                getValueFromPreferenceKey(
                        TNAT_INTERNAL_Globals.getContext(),
                        "UploadURL");

        if(default_uploadThroughPutURL == null)
        {
            default_uploadThroughPutURL = T_StaticDefaultValues.getUploadUrl();
        }

        // The key "tut_test_13" is the one inputConfigurationSettings uses for the upload HTTP
        // method.
        String default_uploadHTTPMethod = TUConfiguration.
                getValueFromPreferenceKey(
                        TNAT_INTERNAL_Globals.getContext(),
                        "tut_test_13");

        // PUT is used when no method was ever stored, matching the default
        // inputConfigurationSettings writes under the same key.
        if(default_uploadHTTPMethod == null)
        {
            default_uploadHTTPMethod = "PUT";
        }

        // The server response URL follows the same rule: only null means
        // T_StaticDefaultValues.getServerUrl().
        String default_ServerResponseURL = TUConfiguration.
                getValueFromPreferenceKey(
                        TNAT_INTERNAL_Globals.getContext(),
                        "ServerResponseURL");

        if(default_ServerResponseURL == null)
        {
            default_ServerResponseURL = T_StaticDefaultValues.getServerUrl();
        }

        // Argument order must match the TTQoSDynamicTestContainer constructor call in
        // getTestContainerFromConfiguration. The default test takes
        // T_StaticDefaultValues.DEFAULT_MIN_THROUGHPUT_DELTA as its minimum throughput delta, 0L
        // as its monthly quota and "default" as its uid.
        return new TTQoSDynamicTestContainer(TNAT_SDK_AutomationConfiguration.getMCCMNCTestFilter(),
                TNAT_SDK_AutomationConfiguration.getMCCCountryTestFilter(),
                TNAT_SDK_AutomationConfiguration.getSSIDTestFilter(),
                TNAT_SDK_AutomationConfiguration.getLocationFilter(),
                TNAT_SDK_AutomationConfiguration.getNetworkTypeFilter(), TNAT_SDK_QOS_Configuration.getTestSize(),
                TNAT_SDK_QOS_Configuration.getThroughputTestDownloadTimeout(),
                TNAT_SDK_QOS_Configuration.getThroughputTestUploadTimeout(),
                T_StaticDefaultValues.DEFAULT_MIN_THROUGHPUT_DELTA, 0L,
                "default", qtServersJson,
                default_downloadThroughPutURL, default_uploadThroughPutURL,
                default_uploadHTTPMethod, default_ServerResponseURL,
                TNAT_SDK_QOS_Configuration.getServerResponseTestPacketSize(),
                TNAT_SDK_QOS_Configuration.getNumberOfServerResponseTestPackets(),
                TNAT_SDK_QOS_Configuration.getServerResponseTestTimeout(),
                TNAT_SDK_QOS_Configuration.getServerResponseTestPacketDelay(),
                dlTpPostDelay, ulTpPostDelay, srPostDelay,
                TNAT_SDK_AutomationConfiguration.
                        getUploadThroughputTestUrlSuffixRange(),
                TNAT_SDK_AutomationConfiguration.getDltpMonitorCollectionRate(),
                TNAT_SDK_AutomationConfiguration.getUltpMonitorCollectionRate());

    }

    /**
     * Copies every top-level key into a map through getString, so numbers and booleans become
     * their text and nested objects or arrays become their JSON text; nothing below the top level
     * is expanded. Every caller in this class catches the declared JSONException.
     */
    public static Map<String, String> getKeysFromJson(JSONObject parsedMetaData)
            throws JSONException
    {
        Map<String, String> results = new HashMap<>();

        // JSONObject.keys() gives each key once, so no entry is overwritten; the map's iteration
        // order is unspecified.
        Iterator<String> it = parsedMetaData.keys();

        while(it.hasNext())
        {
            String key = it.next();
            String obj = parsedMetaData.getString(key);

            results.put(key, obj);
        }

        return results;
    }

    /**
     * Returns the shared period last set from a "meta" section, 0 after a zero update frequency,
     * or the T_StaticDefaultValues start value if no meta section changed it.
     */
    public static long getLastDSCUpdateFrequency()
    {
        return SHOULD_AUTO_UPDATE_FREQ;
    }

    /**
     * Reads the last valid signature from the cached update manager without any refresh;
     * setUpNATConfiguration calls it before and after a refresh to detect a new configuration.
     */
    public static String getSignature()
    {
        return getUpdateManager(TNAT_INTERNAL_Globals.getContext(), false, false).
                getLastValidSignature();
    }

    /**
     * Builds one dynamic test from a JSON entry with optional "conditions" and "config" sections:
     * each key present overrides the value from defaultTest, and each missing key, or a whole
     * missing section, inherits it. Returns null when both sections are "{}" or when any parse
     * step throws, so a malformed entry yields null instead of an exception.
     */
    public static TTQoSDynamicTestContainer getTestContainerFromConfiguration(
            JSONObject jsonObject, String uid, TTQoSDynamicTestContainer defaultTest)
    {
        try
        {
            Map<String, String>keysFromJson = getKeysFromJson(jsonObject);

            // Both sections arrive as JSON text from getKeysFromJson and are null when the key is
            // absent.
            String conditions = keysFromJson.get("conditions");

            String configSection = keysFromJson.get("config");



            // Only when both sections are present and both serialize to "{}" is null returned; one
            // empty section with the other absent still yields a container made entirely of
            // default values.
            if(configSection != null && conditions != null)
            {
                //Don't bother creating an object if both sections are empty.
                if(configSection.equals("{}") && conditions.equals("{}"))
                {
                    return null;
                }
            }


            // Every local below is overwritten in both branches of the two section blocks, so
            // these starting values never reach the constructor.
            JSONObject configurationSectionObject = null;
            JSONObject conditionsSectionObject = null;

            ArrayList<String> mccSsidTestFilter = null;
            ArrayList<String> mccTestFilter = null;
            ArrayList<String> mccmncTestFilter = null;
            ArrayList locationFilter = null;
            ArrayList<Integer> networkTypeFilter = null;
            long minThroughputTestDelta = 0;
            TTQoSTestSize testSize = null;
            int throughputTestDownloadTimeout = 0;
            int throughputTestUploadTimeout = 0;
            long tutMonthlyQuota = 0;

            JSONObject tutQtservers = null;
            String downloadThroughputTestURL = null;
            String uploadThroughputTestURL = null;
            String uploadHttpMethod = null;
            String qosServerResponseTestURL = null;

            int pktSize = 0;
            int pktCount = 0;
            int testTimeout = 0;
            int pktDelay = 0;
            int tpUrlSuffixRange = 0;
            int dltpMonitorCollectionRate = 0;
            int ultpMonitorCollectionRate = 0;

            // Text that is not a JSON object throws here, which sends the whole method to the
            // catch and returns null.
            if(conditions != null)
            {
                conditionsSectionObject = new JSONObject(conditions);
            }

            // A config section that is not an object also aborts the entry.
            if(configSection != null)
            {
                configurationSectionObject = new JSONObject(configSection);
            }

            //Missing sections fall back to the default test's values
            if(conditionsSectionObject == null)
            {
                // Without a conditions section the entry uses the default test's filters,
                // throughput spacing and quota unchanged.
                mccmncTestFilter = defaultTest.getMccmncTestFilter();
                mccTestFilter = defaultTest.getMccCountryTestFilter();
                mccSsidTestFilter = defaultTest.getSsidTestFilter();
                locationFilter = defaultTest.getLocationFilter();
                minThroughputTestDelta = defaultTest.getMinThroughputTestDelta();
                tutMonthlyQuota = defaultTest.getMonthlyQuota();
                networkTypeFilter = defaultTest.getNetworkTypeFilter();
            }
            else
            {
                // Filters are converted through TUUtilityFunctions; getJSONArray throws if a
                // present key does not hold an array, discarding the entry.
                mccmncTestFilter = conditionsSectionObject.has("mccmncTestFilter") ?
                        TUUtilityFunctions.getArrayFromJSONString(conditionsSectionObject.
                                getJSONArray("mccmncTestFilter")) :
                        defaultTest.getMccmncTestFilter();

                mccTestFilter = conditionsSectionObject.has("mccTestFilter") ?
                        TUUtilityFunctions.getArrayFromJSONString(conditionsSectionObject.
                                getJSONArray("mccTestFilter")) :
                        defaultTest.getMccCountryTestFilter();

                mccSsidTestFilter = conditionsSectionObject.has("ssidTestFilter") ?
                        TUUtilityFunctions.getArrayFromJSONString(conditionsSectionObject.
                                getJSONArray("ssidTestFilter")) :
                        defaultTest.getSsidTestFilter();



                // Location filters use getLocationArrayFromJSONString instead of the string
                // conversion used for the MCC, MCCMNC and SSID filters.
                locationFilter = conditionsSectionObject.has("locationFilter") ?
                        TUUtilityFunctions.getLocationArrayFromJSONString(conditionsSectionObject.
                                getJSONArray("locationFilter")) :
                        defaultTest.getLocationFilter();

                // The network type filter becomes a list of integers here.
                networkTypeFilter = conditionsSectionObject.has("networkTypeFilter") ?
                        TUUtilityFunctions.getListOfIntsFromJSONArray(conditionsSectionObject.
                                getJSONArray("networkTypeFilter")) :
                        defaultTest.getNetworkTypeFilter();

                // Minimum throughput spacing and monthly quota sit in the conditions section and
                // are read as longs; for example {"minThroughputTestDelta": 600} overrides only
                // that value and keeps the other six condition values from defaultTest.
                minThroughputTestDelta = conditionsSectionObject.has("minThroughputTestDelta") ?
                        conditionsSectionObject.
                                getLong("minThroughputTestDelta") :
                        defaultTest.getMinThroughputTestDelta();

                tutMonthlyQuota = conditionsSectionObject.has("tutMonthlyQuota") ?
                        conditionsSectionObject.
                                getLong("tutMonthlyQuota") :
                        defaultTest.getMonthlyQuota();
            }

            // Without a config section every test parameter, including the QT servers and URLs, is
            // copied from defaultTest.
            if(configurationSectionObject == null)
            {
                testSize = defaultTest.getThroughputTestSize();
                throughputTestDownloadTimeout = defaultTest.getThroughputTestDownloadTimeout();
                throughputTestUploadTimeout = defaultTest.getThroughputTestUploadTimeout();
                tutQtservers = defaultTest.getQtServers();
                downloadThroughputTestURL = defaultTest.getDownloadThroughputURL();
                uploadThroughputTestURL = defaultTest.getUploadThroughputURL();
                uploadHttpMethod = defaultTest.getUploadHttpMethod();
                qosServerResponseTestURL = defaultTest.getQosServerResponseTestUrl();
                pktSize = defaultTest.getServerResponseTestPacketSize();
                pktCount = defaultTest.getNumberOfServerResponseTestPackets();
                testTimeout = defaultTest.getServerResponseTestTimeout();
                pktDelay = defaultTest.getServerResponsePacketDelay();
                tpUrlSuffixRange = defaultTest.getUploadThroughputTestURLSuffixRange();
                dltpMonitorCollectionRate = defaultTest.getDownloadMonitorCollectionRate();
                ultpMonitorCollectionRate = defaultTest.getUploadMonitorCollectionRate();
            }
            else
            {
                // The test size arrives as an integer and is mapped through
                // TTQoSTestSize.getTestSizeFromInt.
                testSize = configurationSectionObject.has("throughputTestSize") ?
                        TTQoSTestSize.getTestSizeFromInt(configurationSectionObject.
                                getInt("throughputTestSize")) :
                        defaultTest.getThroughputTestSize();

                throughputTestDownloadTimeout = configurationSectionObject.
                        has("throughputTestDownloadTimeout") ?
                        configurationSectionObject.
                                getInt("throughputTestDownloadTimeout") :
                        defaultTest.getThroughputTestDownloadTimeout();

                throughputTestUploadTimeout = configurationSectionObject.
                        has("throughputTestUploadTimeout") ?
                        configurationSectionObject.
                                getInt("throughputTestUploadTimeout") :
                        defaultTest.getThroughputTestUploadTimeout();

                // A present qtServers array is wrapped as {"qtServers": [...]}, the same shape
                // getDefaultTestFromPreference reads from preferences, so both kinds of test hold
                // their servers in one format.
                JSONArray qtServersArray = configurationSectionObject.has("qtServers") ?
                        configurationSectionObject.
                                getJSONArray("qtServers") : null;

                // Without a qtServers key the default test's server object is reused as is.
                tutQtservers = qtServersArray != null ?
                        (new JSONObject().put("qtServers", qtServersArray)) :
                        defaultTest.getQtServers();

                // URLs and the upload method are taken as given when present, including empty
                // strings.
                downloadThroughputTestURL = configurationSectionObject.
                        has("downloadThroughputTestUrl") ?
                        configurationSectionObject.
                                getString("downloadThroughputTestUrl") :
                        defaultTest.getDownloadThroughputURL();

                uploadThroughputTestURL = configurationSectionObject.
                        has("uploadThroughputTestUrl") ?
                        configurationSectionObject.
                                getString("uploadThroughputTestUrl") :
                        defaultTest.getUploadThroughputURL();

                uploadHttpMethod = configurationSectionObject.
                        has("uploadHttpMethod") ?
                        configurationSectionObject.
                                getString("uploadHttpMethod") :
                        defaultTest.getUploadHttpMethod();

                // The URL suffix range is read as an int from
                // "uploadThroughputTestUrlSuffixRange".
                tpUrlSuffixRange = configurationSectionObject.
                        has("uploadThroughputTestUrlSuffixRange") ?
                        configurationSectionObject.
                                getInt("uploadThroughputTestUrlSuffixRange") :
                        defaultTest.getUploadThroughputTestURLSuffixRange();

                qosServerResponseTestURL = configurationSectionObject.
                        has("qosServerResponseTestUrl") ?
                        configurationSectionObject.
                                getString("qosServerResponseTestUrl") :
                        defaultTest.getQosServerResponseTestUrl();

                // Server response packet values are read one by one, so a config holding only
                // "serverResponseTestTimeout" keeps the default size, count and delay.
                pktSize = configurationSectionObject.
                        has("serverResponseTestPacketSize") ?
                        configurationSectionObject.
                                getInt("serverResponseTestPacketSize") :
                        defaultTest.getServerResponseTestPacketSize();

                pktCount = configurationSectionObject.
                        has("numberOfServerResponseTestPackets") ?
                        configurationSectionObject.
                                getInt("numberOfServerResponseTestPackets") :
                        defaultTest.getNumberOfServerResponseTestPackets();

                testTimeout = configurationSectionObject.
                        has("serverResponseTestTimeout") ?
                        configurationSectionObject.
                                getInt("serverResponseTestTimeout") :
                        defaultTest.getServerResponseTestTimeout();

                pktDelay = configurationSectionObject.
                        has("serverResponseTestPacketDelay") ?
                        configurationSectionObject.
                                getInt("serverResponseTestPacketDelay") :
                        defaultTest.getServerResponsePacketDelay();

                dltpMonitorCollectionRate = configurationSectionObject.
                        has("downloadMonitorCollectionRate") ?
                        configurationSectionObject.
                                getInt("downloadMonitorCollectionRate") :
                        defaultTest.getDownloadMonitorCollectionRate();

                ultpMonitorCollectionRate = configurationSectionObject.
                        has("uploadMonitorCollectionRate") ?
                        configurationSectionObject.
                                getInt("uploadMonitorCollectionRate") :
                        defaultTest.getUploadMonitorCollectionRate();
            }

            // Same positional order as in getDefaultTestFromPreference; uid is the caller's value,
            // and the three post delays come from defaultTest because neither section is read for
            // them.
            return new TTQoSDynamicTestContainer(mccmncTestFilter,
                    mccTestFilter, mccSsidTestFilter, locationFilter, networkTypeFilter, testSize,
                    throughputTestDownloadTimeout, throughputTestUploadTimeout,
                    minThroughputTestDelta, tutMonthlyQuota, uid, tutQtservers,
                    downloadThroughputTestURL, uploadThroughputTestURL, uploadHttpMethod,
                    qosServerResponseTestURL, pktSize, pktCount, testTimeout, pktDelay,
                    defaultTest.getDlTpPostDelay(), defaultTest.getUlTpPostDelay(),
                    defaultTest.getSrPostDelay(), tpUrlSuffixRange, dltpMonitorCollectionRate,
                    ultpMonitorCollectionRate);
        }
        catch(Exception ex)
        {
            // Any failure, such as a non-numeric string where getInt expects a number, discards
            // the entry by returning null.
            return null;
        }

    }

    /**
     * Returns the process-wide update manager kept in TNAT_INTERNAL_Globals, creating and storing
     * one with the given context on first use. With refreshIfExpired set it refreshes the
     * configuration, passing forceRefresh through, only when the current time is after the
     * manager's last expiry time.
     */
    public static TUDSCUpdateManager getUpdateManager(Context context,
                                                      boolean refreshIfExpired, boolean forceRefresh)
    {
        TUDSCUpdateManager TNAT_SDK_updateMan =
                TNAT_INTERNAL_Globals.getDSCUpdateManager();

        // Later calls reuse the stored manager, so the context passed on those calls is not used
        // for construction.
        if(TNAT_SDK_updateMan == null)
        {
            TNAT_SDK_updateMan = new TUDSCUpdateManager(context);

            TNAT_INTERNAL_Globals.setDSCUpdateManager(TNAT_SDK_updateMan);
        }

        // Without refreshIfExpired the expiry time is not read and the manager is returned as is.
        if(refreshIfExpired)
        {
            Date expDate = TNAT_SDK_updateMan.getLastExpiryTime();

            Date now = new Date();

            // A refresh happens only strictly after expiry; at or before the expiry time the
            // cached configuration is kept and forceRefresh has no effect.
            if(now.after(expDate))
            {
                TNAT_SDK_updateMan.refreshConfiguration(forceRefresh);
            }
        }

        return TNAT_SDK_updateMan;
    }

    /**
     * Validates and stores every flattened setting: each non-null string is parsed with
     * Boolean.parseBoolean, Integer.parseInt or Long.parseLong and written to the configuration
     * classes or preferences, and each null falls back to a fixed value, a T_StaticDefaultValues
     * default or, for foreground overrides, the value just stored for the base setting. The first
     * parse failure is logged and returns false; settings written before it stay written.
     * Parameters are positional and mostly Strings, so swapped arguments still compile.
     */
    public static boolean inputConfigurationSettings(
            String connectivityQoSTestDelta,
            String connectivityVideoTestDelta,
            String enableEthernetAsWiFi,
            String enablePeriodicServerResponse,
            String enablePeriodicThroughputTest,
            String enableQoSTestOnConnectivityChange,
            String enableThroughputTestOverCellular,
            String enableServerResponseTestOverCellular,
            String enableDltpDiagnosticAWS,
            String enableUltpDiagnosticAWS,
            String enableCollectingWifiScans,
            String enableCollectingSecondaryCellInfo,
            String enableCollectingSCIOnPassive,
            String secondaryCellTimeDelta,
            String collectOnlyRegisteredCells,
            String allowNullCellIdentifierInserts,
            String enableCollectingInformationElements,
            String informationElementsCount,
            String informationElementsByteLimit,
            String enableCollectingServiceStateWifi,
            String enableCollectingServiceStateCellular,
            String enableCollectingSecondaryCellChangeTrigger,
            String exportFrequency,
            String exportOnCellular,
            String exportOnWifi,
            String locationUpdateDistance,
            String locationActiveUpdateTime,
            String locationPassiveUpdateTime,
            String locationUpdateTimeBackground,
            String locationRequestType,
            String minimumLocationAge,
            String minimumLocationAccuracy,
            String minimumLocationAgeHail,
            String minimumLocationAccuracyHail,
            String useLocationAvailabilityFlag,
            String useLocationAvailabilityFlagHAIL,
            String runTestsOnPassiveLocationUpdate,
            String locationServerResponseTestDelta,
            String locationThroughputTestDelta,
            String locationTestTimeDelta,
            String periodicServerResponseTestFrequency,
            String periodicServerResponseTestRandomizationFactor,
            String periodicTPTestFrequency,
            String periodicTPTestRandomizationFactor,
            String softFileSizeLimitation,
            String hardFileSizeLimitation,
            String numberOfServerResponseTestPackets,
            String serverResponsePacketSize,
            String serverResponseTestTimeout,
            String throughputTestTimeoutDL,
            String throughputTestSize,
            String throughputTestTimeoutUL,
            String serverResponseURL,
            String downloadURL,
            String uploadURL,
            String uploadHttpMethod,
            JSONArray qtServers,
            String enablePassiveMode,
            String enableQoSTestOnLocationChange,
            String enableExportingLogsWithData,
            JSONArray ssidTestFilter,
            JSONArray mccmncTestFilter,
            JSONArray mccCountryTestFilter,
            JSONArray locationFilter,
            JSONArray networkTypeFilter,
            String minPassiveTestDelta,
            String minResponseTestDelta,
            String enableThroughputTestOverWifi,
            String enableServerResponseTestOverWifi,
            String serverResponsePacketDelay,
            //ICMP Options
            String enableIcmpTestWithServerResponse,
            String enableTracerouteWithServerResponseTest,
            String icmpTestServerUrl,
            String icmpTestCount,
            String icmpTestSize,
            String icmpTestPeriod,
            String icmpTestTimeout,
            String optionIcmpTestArguments,
            String icmpTracerouteNodeTimeout,
            String icmpTracerouteMaxHopCount,
            String icmpTracerouteTestPeriod,
            String icmpTracerouteTestTimeout,
            String icmpTracerouteTestCount,
            String icmpTracerouteFirstHopCellular,
            String icmpTracerouteFirstHopWifi,
            JSONArray icmpTestUrlList,
            String icmpTracerouteIPv4Mask,
            String icmpTracerouteIPv6Mask,
            String icmpTracerouteIPMaskHopCount,
            String videoOnConnectionEnabled,
            String videoOnWiFiEnabled,
            String videoOnCellularEnabled,
            String enablePeriodicVideoTest,
            String periodicVideoTestFrequency,
            String videoStreamErrorLimit,
            JSONArray videoTestList,
            JSONArray videoMCCCountryTestFilter,
            JSONArray videoMCCMNCTestFilter,
            JSONArray videoSSIDTestFilter,
            JSONArray videoNetworkTypeFilter,
            JSONArray videoLocationFilter,
            String dynamicTestConfig,
            String dltpPostDelay,
            String ultpPostDelay,
            String srPostDelay,
            String minCellularThroughputTestDelta,
            String minWifiThroughputTestDelta,
            String minVideoCellularTestDelta,
            String minVideoWifiTestDelta,
            String turnOffBackgroundCollection,
            String uploadThroughputTestUrlSuffixRange,
            String enablePeriodicPassiveTest,
            String periodicPassiveTestFrequency,
            String periodicPassiveTestRandomizationFactor,
            String foregroundConnectivityQoSTestDelta,
            String foregroundConnectivityVideoTestDelta,
            String foregroundLocationServerResponseTestDelta,
            String foregroundLocationThroughputTestDelta,
            String foregroundLocationTestTimeDelta,
            String foregroundMinPassiveTestDelta,
            String foregroundMinResponseTestDelta,
            String foregroundMinCellularThroughputTestDelta,
            String foregroundMinWiFiThroughputTestDelta,
            String foregroundMinVideoCellularTestDelta,
            String foregroundMinVideoWiFiTestDelta,
            String dltpMonitorCollectionRate,
            String ultpMonitorCollectionRate,
            String enableHistoricals,
            String samplingPeriod,
            String numberOfEntriesPerTechnology,
            String timestampRoundToSeconds,
            String downloadThroughputRoundToKbps,
            String transceivedBytesRoundToBytes,
            String diagnostics)
    {
        try
        {


            // Raised before any parsing so it stays true even if this call later returns false.
            updateQoSParams = true;

            // Boolean.parseBoolean treats anything other than a case-insensitive "true" as false,
            // so a malformed flag stores false instead of failing the call.
            if(turnOffBackgroundCollection != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setTurnOffBackgroundCollection(
                                Boolean.parseBoolean(turnOffBackgroundCollection));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setTurnOffBackgroundCollection(false);
            }

            // Unlike most numeric settings, an empty string also falls back to the static default
            // here instead of reaching Integer.parseInt and failing.
            if((uploadThroughputTestUrlSuffixRange != null) &&
                    !uploadThroughputTestUrlSuffixRange.isEmpty())
            {
                TNAT_SDK_AutomationConfiguration.
                        setUploadThroughputTestUrlSuffixRange(
                                Integer.parseInt(uploadThroughputTestUrlSuffixRange));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setUploadThroughputTestUrlSuffixRange(
                        T_StaticDefaultValues.getUploadThroughputUrlSuffixRange());
            }

            // A non-null value must be a valid integer; "abc" throws NumberFormatException, ends
            // the call with false and leaves every later setting unchanged.
            if(dltpMonitorCollectionRate != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setDltpMonitorCollectionRate(
                                Integer.parseInt(dltpMonitorCollectionRate));
            }
            else
            {
                // Falls back to T_StaticDefaultValues.getDltpMonitorCollectionRate(); the upload
                // rate below has its own static default.
                TNAT_SDK_AutomationConfiguration.setDltpMonitorCollectionRate(
                        T_StaticDefaultValues.getDltpMonitorCollectionRate());
            }

            if(ultpMonitorCollectionRate != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setUltpMonitorCollectionRate(
                                Integer.parseInt(ultpMonitorCollectionRate));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setUltpMonitorCollectionRate(
                        T_StaticDefaultValues.getUltpMonitorCollectionRate());
            }


            if(enableEthernetAsWiFi != null)
            {                      //Enable Ethernet as Wi-Fi
                TNAT_SDK_AutomationConfiguration.setEthernetAsWiFi(Boolean.parseBoolean(enableEthernetAsWiFi));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setEthernetAsWiFi(false);
            }

            // Falls back to T_StaticDefaultValues.enablePassiveMode; the caller maps the
            // configuration key "enablePassiveTest" onto this parameter.
            if(enablePassiveMode != null)
            {
                TNAT_SDK_AutomationConfiguration.setPassiveModeEnabled(Boolean.
                        parseBoolean(enablePassiveMode));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setPassiveModeEnabled(
                        T_StaticDefaultValues.enablePassiveMode);
            }

            // Falls back to T_StaticDefaultValues.enablePeriodicPassiveTest when omitted.
            if(enablePeriodicPassiveTest != null)
            {
                TNAT_SDK_AutomationConfiguration.setPeriodicPassiveTestEnabled(Boolean.
                        parseBoolean(enablePeriodicPassiveTest));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setPeriodicPassiveTestEnabled(
                        T_StaticDefaultValues.enablePeriodicPassiveTest);
            }

            // Periodic passive tests use a frequency of 30 when omitted.
            if(periodicPassiveTestFrequency != null)
            {                      //Set the given periodic passive test frequency
                TNAT_SDK_AutomationConfiguration.
                        setPeriodicPassiveTestFrequency(Integer.parseInt(periodicPassiveTestFrequency));
            }
            else
            {                      //The default periodic passive test frequency is set
                TNAT_SDK_AutomationConfiguration.setPeriodicPassiveTestFrequency(30);
            }

            if(periodicPassiveTestRandomizationFactor != null)
            {                      //Set the given periodic passive test randomization factor
                TNAT_SDK_AutomationConfiguration.setPeriodicPassiveTestRandomizationFactor(Integer.parseInt(periodicPassiveTestRandomizationFactor));
            }
            else
            {                      //The default periodic passive test randomization factor is set (disabled)
                TNAT_SDK_AutomationConfiguration.setPeriodicPassiveTestRandomizationFactor(0);
            }

            // Falls back to T_StaticDefaultValues.enableQoSTestOnLocationChange.
            if(enableQoSTestOnLocationChange != null)
            {
                TNAT_SDK_AutomationConfiguration.setQoSTestOnLocationChange(Boolean.
                        parseBoolean(enableQoSTestOnLocationChange));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setQoSTestOnLocationChange(
                        T_StaticDefaultValues.enableQoSTestOnLocationChange);
            }

            if(enablePeriodicServerResponse != null)
            {//Set the given periodic server response test setting
                TNAT_SDK_AutomationConfiguration.enablePeriodicServerResponseTest(Boolean.parseBoolean(enablePeriodicServerResponse));
            }
            else
            {                      //The default enablePeriodicServerResponseTest is set (enabled)
                TNAT_SDK_AutomationConfiguration.enablePeriodicServerResponseTest(true);
            }

            // Periodic throughput tests default to enabled, like the periodic server response
            // tests above.
            if(enablePeriodicThroughputTest != null)
            {
                TNAT_SDK_AutomationConfiguration.enablePeriodicThroughputTest(Boolean.parseBoolean(enablePeriodicThroughputTest));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.enablePeriodicThroughputTest(true);
            }

            if(enableQoSTestOnConnectivityChange != null)
            {                      //Set the given connectivity change test setting
                TNAT_SDK_AutomationConfiguration.enableQoSTestOnConnectivityChange(Boolean.parseBoolean(enableQoSTestOnConnectivityChange));
            }
            else
            {                      //The default enableQoSTestOnConnectivityChange is set (enabled)
                TNAT_SDK_AutomationConfiguration.enableQoSTestOnConnectivityChange(true);
            }

            // Each network-specific switch from here to the server response over Wi-Fi switch
            // defaults to false.
            if(enableThroughputTestOverCellular != null)
            {
                TNAT_SDK_AutomationConfiguration.enableThroughputTestOverCellular(Boolean.parseBoolean(enableThroughputTestOverCellular));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.enableThroughputTestOverCellular(false);
            }

            if(enableServerResponseTestOverCellular != null)
            {
                TNAT_SDK_AutomationConfiguration.enableServerResponseTestOverCellular(Boolean.parseBoolean(enableServerResponseTestOverCellular));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.enableServerResponseTestOverCellular(false);
            }

            // Download and upload diagnostics are stored independently and both default to false.
            if(enableDltpDiagnosticAWS!= null)
            {
                TNAT_SDK_AutomationConfiguration.
                        enableDltpDiagnosticAWS(Boolean.parseBoolean(enableDltpDiagnosticAWS));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.enableDltpDiagnosticAWS(false);
            }

            if(enableUltpDiagnosticAWS!= null)
            {
                TNAT_SDK_AutomationConfiguration.
                        enableUltpDiagnosticAWS(Boolean.parseBoolean(enableUltpDiagnosticAWS));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.enableUltpDiagnosticAWS(false);
            }

            if(enableThroughputTestOverWifi != null)
            {
                TNAT_SDK_AutomationConfiguration.enableThroughputTestOverWifi(Boolean.
                        parseBoolean(enableThroughputTestOverWifi));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.enableThroughputTestOverWifi(false);
            }

            if(enableServerResponseTestOverWifi != null)
            {
                TNAT_SDK_AutomationConfiguration.enableServerResponseTestOverWifi(Boolean.
                        parseBoolean(enableServerResponseTestOverWifi));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.enableServerResponseTestOverWifi(false);
            }

            //Whether error logs are exported with the data
            if(enableExportingLogsWithData != null)
            {                      //Export the logs with data
                TNAT_SDK_AutomationConfiguration.enableExportingLogsWithData(Boolean.parseBoolean(enableExportingLogsWithData));
            }
            else
            { //Export the logs with data is set per the default export logs with data
                TNAT_SDK_AutomationConfiguration.enableExportingLogsWithData(T_StaticDefaultValues.exportLogsWithData);
            }

            if(enableCollectingWifiScans != null)
            {                      //Set whether wifi scans are collected
                TNAT_SDK_AutomationConfiguration.enableCollectingWifiScans(Boolean.parseBoolean(enableCollectingWifiScans));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.enableCollectingWifiScans(false);
            }

            if(enableCollectingSecondaryCellInfo != null)
            {                      //Set whether secondary cell info is collected
                TNAT_SDK_AutomationConfiguration.setEnableCollectingSecondaryCellInfo(Boolean.parseBoolean(enableCollectingSecondaryCellInfo));
            }
            else
            {
                // Defaults to true, as does allowNullCellIdentifierInserts below; the other
                // collection switches in this group default to false.
                TNAT_SDK_AutomationConfiguration.setEnableCollectingSecondaryCellInfo(true);
            }

            if(enableCollectingSCIOnPassive != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setEnableCollectingSCIOnPassive(Boolean.
                                parseBoolean(enableCollectingSCIOnPassive));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setEnableCollectingSCIOnPassive(false);
            }

            // Parsed as a long; 0 is stored when omitted.
            if(secondaryCellTimeDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.setSecondaryCellTimeDelta(Long.parseLong(secondaryCellTimeDelta));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setSecondaryCellTimeDelta(0);
            }

            if(collectOnlyRegisteredCells != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setSciCollectOnlyRegisteredCells(Boolean.
                                parseBoolean(collectOnlyRegisteredCells));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setSciCollectOnlyRegisteredCells(false);
            }

            // Defaults to true, unlike the registered-cells switch above.
            if(allowNullCellIdentifierInserts != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setSciAllowNullCellIdentifierInserts(Boolean.
                                parseBoolean(allowNullCellIdentifierInserts));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setSciAllowNullCellIdentifierInserts(true);
            }

            if(enableCollectingInformationElements != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setEnableCollectingInformationElements(Boolean.
                                parseBoolean(enableCollectingInformationElements));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setEnableCollectingInformationElements(false);
            }

            // Counts and byte limits are plain integers with 0 stored when omitted.
            if(informationElementsCount != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setInformationElementsCount(
                                Integer.parseInt(informationElementsCount));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setInformationElementsCount(0);
            }

            if(informationElementsByteLimit != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setInformationElementsByteLimit(
                                Integer.parseInt(informationElementsByteLimit));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setInformationElementsByteLimit(0);
            }

            // Service state collection on both networks and the secondary cell change trigger all
            // default to false.
            if(enableCollectingServiceStateWifi != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setEnableCollectingServiceStateWifi(Boolean.
                                parseBoolean(enableCollectingServiceStateWifi));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setEnableCollectingServiceStateWifi(false);
            }

            if(enableCollectingServiceStateCellular != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setEnableCollectingServiceStateCellular(Boolean.
                                parseBoolean(enableCollectingServiceStateCellular));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setEnableCollectingServiceStateCellular(false);
            }

            if(enableCollectingSecondaryCellChangeTrigger != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setEnableCollectingSecondaryCellChangeTrigger(
                                Boolean.parseBoolean(
                                        enableCollectingSecondaryCellChangeTrigger));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setEnableCollectingSecondaryCellChangeTrigger(false);
            }

            //Store the setting for the periodic exporting; "0" disables it
            if(exportFrequency != null)
            {
                // The check is a string comparison, so only the exact text "0" disables export;
                // any other value enables it and is then parsed, so a non-numeric value fails the
                // call after the enable flag was written.
                if(exportFrequency.equals("0"))
                {
                    TNAT_SDK_AutomationConfiguration.enablePeriodicExport(false);
                }
                else
                {
                    TNAT_SDK_AutomationConfiguration.enablePeriodicExport(true);
                }
                TNAT_SDK_AutomationConfiguration.setPeriodicExportTimerFrequency(Integer.parseInt(exportFrequency));
            }
            else
            {
                // When exportFrequency is omitted, 1440 (24 * 60) is stored but the enable flag
                // keeps its previous value, since enablePeriodicExport is not called on this path.
                TNAT_SDK_AutomationConfiguration.setPeriodicExportTimerFrequency(24 * 60);
            }

            //Store whether exporting is allowed on cellular
            if(exportOnCellular != null)
            {
                // Falls back to T_StaticDefaultValues.exportOnCellular; the Wi-Fi setting below
                // uses T_StaticDefaultValues.exportOnWifi.
                TNAT_SDK_AutomationConfiguration.exportOnCellular(Boolean.parseBoolean(exportOnCellular));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.exportOnCellular(T_StaticDefaultValues.exportOnCellular);
            }

            //Store whether exporting is allowed on wifi
            if(exportOnWifi != null)
            {
                TNAT_SDK_AutomationConfiguration.exportOnWifi(Boolean.parseBoolean(exportOnWifi));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.exportOnWifi(T_StaticDefaultValues.exportOnWifi);
            }

            //Store the test filters
            //Store the ssid test filter
            if(ssidTestFilter != null && !ssidTestFilter.isNull(0) && ssidTestFilter.length() != 0)
            {
                // A filter is stored only if the array exists and its first element is non-null;
                // with org.json, isNull(0) is also true for an empty array, so null, empty and
                // [null, ...] arrays all fall back to the static default.
                TNAT_SDK_AutomationConfiguration.
                        setSSIDTestFilter(TUUtilityFunctions.getArrayFromJSONString(ssidTestFilter));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setSSIDTestFilter(T_StaticDefaultValues.ssidTestFilter);
            }

            //Store the mccmnc test filter
            if(mccmncTestFilter != null && !mccmncTestFilter.isNull(0) && mccmncTestFilter.length() != 0)
            {
                // MCCMNC, MCC and network type filters fall back to the matching
                // T_StaticDefaultValues lists.
                TNAT_SDK_AutomationConfiguration.setMCCMNCTestFilter(TUUtilityFunctions.getArrayFromJSONString(mccmncTestFilter));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setMCCMNCTestFilter(T_StaticDefaultValues.mccmncTestFilter);
            }

            //Store the mcc test filter
            if(mccCountryTestFilter != null && !mccCountryTestFilter.isNull(0) && mccCountryTestFilter.length() != 0)
            {
                TNAT_SDK_AutomationConfiguration.setMCCCountryTestFilter(TUUtilityFunctions.getArrayFromJSONString(mccCountryTestFilter));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setMCCCountryTestFilter(T_StaticDefaultValues.mccCountryTestFilter);
            }

            //Store the networkType filter
            if(networkTypeFilter != null && !networkTypeFilter.isNull(0) && networkTypeFilter.length() != 0)
            {
                TNAT_SDK_AutomationConfiguration.setNetworkTypeFilter(TUUtilityFunctions.getArrayFromJSONString(networkTypeFilter));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setNetworkTypeFilter(T_StaticDefaultValues.networkTypeFilterList);
            }

            //Store the location filter
            if(locationFilter != null && !locationFilter.isNull(0) && locationFilter.length() != 0)
            {
                // Location filters use the location-specific converter instead of the string one.
                TNAT_SDK_AutomationConfiguration.setLocationFilter(TUUtilityFunctions.getLocationArrayFromJSONString(locationFilter));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setLocationFilter(T_StaticDefaultValues.locationFilter);
            }

            //Store the minPassiveTestDelta for the test
            if(minPassiveTestDelta != null)
            {
                // Passive and response spacings are parsed as longs, the throughput spacings below
                // as ints.
                TNAT_SDK_AutomationConfiguration.
                        setMinPassiveTestDelta(Long.parseLong(minPassiveTestDelta));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setMinPassiveTestDelta(T_StaticDefaultValues.minPassiveTestDeltaInSeconds);
            }

            //Store the minResponseTestDelta for the test
            if(minResponseTestDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setMinResponseTestDelta(Long.parseLong(minResponseTestDelta));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setMinResponseTestDelta(T_StaticDefaultValues.minResponseTestDeltaInSeconds);
            }

            //Store the minimum cellular throughput test delta
            if(minCellularThroughputTestDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setMinCellularThroughputTestDelta(Integer.parseInt(minCellularThroughputTestDelta));
            }
            else
            {
                // Both throughput spacings default to
                // T_StaticDefaultValues.DEFAULT_MIN_THROUGHPUT_DELTA, the same value the default
                // dynamic test uses.
                TNAT_SDK_AutomationConfiguration.
                        setMinCellularThroughputTestDelta(T_StaticDefaultValues.DEFAULT_MIN_THROUGHPUT_DELTA);
            }

            //Store the minimum wifi throughput test delta
            if(minWifiThroughputTestDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setMinWifiThroughputTestDelta(Integer.parseInt(minWifiThroughputTestDelta));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setMinWifiThroughputTestDelta(T_StaticDefaultValues.DEFAULT_MIN_THROUGHPUT_DELTA);
            }

            //Store the connectivityQoSTestDelta for the test
            if(connectivityQoSTestDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setConnectivityQoSTestDelta(Integer.parseInt(connectivityQoSTestDelta));
            }
            else
            {
                // Falls back to T_StaticDefaultValues.DEFAULT_CONNECTIVITY_QOS_DELTA; it must be
                // stored before the foreground block, which copies it when no foreground override
                // is given.
                TNAT_SDK_AutomationConfiguration.
                        setConnectivityQoSTestDelta(T_StaticDefaultValues.
                                DEFAULT_CONNECTIVITY_QOS_DELTA);
            }

            //Store the dlTpPostDelay
            if(dltpPostDelay != null)
            {
                // Post delays default to 0; a new container copies them into the default dynamic
                // test and from there into every dynamic test.
                TNAT_SDK_AutomationConfiguration.
                        setDownloadTPPostDelay(Integer.parseInt(dltpPostDelay));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setDownloadTPPostDelay(0);
            }

            //Store the ulTpPostDelay
            if(ultpPostDelay != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setUploadTPPostDelay(Integer.parseInt(ultpPostDelay));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setUploadTPPostDelay(0);
            }

            //Store the srPostDelay
            if(srPostDelay != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setServerResponsePostDelay(Integer.parseInt(srPostDelay));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setServerResponsePostDelay(0);
            }

            //Store the periodic throughput test frequency
            if(periodicTPTestFrequency != null)
            {
                // Throughput frequency and randomization factor are stored independently; the
                // factor is 0 when omitted.
                TNAT_SDK_AutomationConfiguration.
                        setPeriodicThroughputFrequency(Integer.parseInt(periodicTPTestFrequency));
            }
            else
            {
                // 300 (5 * 60) is stored when omitted.
                TNAT_SDK_AutomationConfiguration.
                        setPeriodicThroughputFrequency(5 * 60);
            }

            //The periodic throughput test randomization factor set the given value
            if(periodicTPTestRandomizationFactor != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setPeriodicThroughputTestRandomizationFactor(Integer.parseInt(periodicTPTestRandomizationFactor));
            }
            else
            {                      //The default periodic throughput test randomization factor is set (disabled)
                TNAT_SDK_AutomationConfiguration.setPeriodicThroughputTestRandomizationFactor(0);
            }

            //The periodic server response test randomization factor set the given value
            if(periodicServerResponseTestRandomizationFactor != null)
            {
                TNAT_SDK_AutomationConfiguration.setPeriodicServerResponseTestRandomizationFactor(Integer.parseInt(periodicServerResponseTestRandomizationFactor));
            }
            else
            {                      //The default periodic server response randomization factor is set (disabled)
                TNAT_SDK_AutomationConfiguration.setPeriodicServerResponseTestRandomizationFactor(0);
            }

            //Store the periodic server response test frequency
            if(periodicServerResponseTestFrequency != null)
            {
                TNAT_SDK_AutomationConfiguration.setServerResponseTestFrequency(Integer.parseInt(periodicServerResponseTestFrequency));
            }
            else
            {
                // 60 is stored when omitted.
                TNAT_SDK_AutomationConfiguration.setServerResponseTestFrequency(60);
            }

            //Store the locationUpdateDistance
            if(locationUpdateDistance != null)
            {
                // Location defaults when omitted: distance 30, active update time 20, passive
                // update time 10 and background update time 900.
                TNAT_SDK_LocationConfiguration.setLocationUpdateDistance(Integer.parseInt(locationUpdateDistance));
            }
            else
            {
                TNAT_SDK_LocationConfiguration.setLocationUpdateDistance(30);
            }

            //Store the locationActiveUpdateTime
            if(locationActiveUpdateTime != null)
            {
                TNAT_SDK_LocationConfiguration.setLocationActiveUpdateTime(Integer.parseInt(locationActiveUpdateTime));
            }
            else
            {
                TNAT_SDK_LocationConfiguration.setLocationActiveUpdateTime(20);
            }

            //Store the locationPassiveUpdateTime
            if(locationPassiveUpdateTime != null)
            {
                TNAT_SDK_LocationConfiguration.setLocationPassiveUpdateTime(Integer.parseInt(locationPassiveUpdateTime));
            }
            else
            {
                TNAT_SDK_LocationConfiguration.setLocationPassiveUpdateTime(10);
            }

            //Store the locationUpdateTimeBackground
            if(locationUpdateTimeBackground != null)
            {
                TNAT_SDK_LocationConfiguration.setLocationUpdateTimeBackground(Integer.parseInt(locationUpdateTimeBackground));
            }
            else
            {
                TNAT_SDK_LocationConfiguration.setLocationUpdateTimeBackground(900);
            }

            //Store the location request type
            if(locationRequestType != null)
            {
                // The request type arrives as an integer priority; the fallback is the priority of
                // T_StaticDefaultValues.locationType.
                TNAT_SDK_LocationConfiguration.setLocationType(Integer.parseInt(locationRequestType));
            }
            else
            {
                TNAT_SDK_LocationConfiguration.setLocationType(T_StaticDefaultValues.locationType.getPriority());
            }
            //Minimum acceptable location age
            TNAT_SDK_LocationConfiguration.setMinimumLocationAge(
                    (minimumLocationAge != null) ? Integer.parseInt(minimumLocationAge) :
                            T_StaticDefaultValues.minimumLocationAge);

            //Minimum acceptable location accuracy
            TNAT_SDK_LocationConfiguration.setMinimumLocationAccuracy(
                    (minimumLocationAccuracy != null) ? Integer.parseInt(minimumLocationAccuracy) :
                            T_StaticDefaultValues.minimumLocationAccuracy);

            //Minimum acceptable location age for HAIL communication
            TNAT_SDK_LocationConfiguration.setMinimumLocationAgeHAIL(
                    (minimumLocationAgeHail != null) ? Integer.parseInt(minimumLocationAgeHail) :
                            T_StaticDefaultValues.minimumHAILLocationAge);

            //Minimum acceptable location accuracy for HAIL communication
            TNAT_SDK_LocationConfiguration.setMinimumLocationAccuracyHAIL(
                    (minimumLocationAccuracyHail != null) ? Integer.parseInt(minimumLocationAccuracyHail) :
                            T_StaticDefaultValues.minimumHAILLocationAccuracy);

            //Use location availability detection flag for collection?
            TNAT_SDK_LocationConfiguration.setUseLocationAvailabilityFlag(
                    (useLocationAvailabilityFlag != null) ? Boolean.parseBoolean(useLocationAvailabilityFlag) :
                            T_StaticDefaultValues.useLocationAvailabilityFlag);

            //Use location availability detection flag for HAIL?
            TNAT_SDK_LocationConfiguration.setUseLocationAvailabilityFlagHAIL(
                    (useLocationAvailabilityFlagHAIL != null) ? Boolean.parseBoolean(useLocationAvailabilityFlagHAIL) :
                            T_StaticDefaultValues.useLocationAvailabilityFlagHAIL);

            //Store whether tests run on passive location updates
            TNAT_SDK_LocationConfiguration.setRunTestsOnPassiveLocationUpdate(
                    (runTestsOnPassiveLocationUpdate != null) ? Boolean.parseBoolean(runTestsOnPassiveLocationUpdate) :
                            T_StaticDefaultValues.runTestsOnPassiveLocationUpdate);

            //Store the delta for the test based on the new device location
            TNAT_SDK_LocationConfiguration.setLocationTestTimeDelta(
                    (locationTestTimeDelta != null) ? Integer.parseInt(locationTestTimeDelta) :
                            T_StaticDefaultValues.locationTestTimeDelta);

            //Store the locationServerResponseTestDelta
            if(locationServerResponseTestDelta != null)
            {
                // Location server response and throughput deltas default to 1 and are read back by
                // the foreground block below when their overrides are absent.
                TNAT_SDK_LocationConfiguration.setLocationServerResponseTestDelta(
                        Integer.parseInt(locationServerResponseTestDelta));
            }
            else
            {
                TNAT_SDK_LocationConfiguration.setLocationServerResponseTestDelta(1);
            }

            //Store the locationThroughputTestDelta
            if(locationThroughputTestDelta != null)
            {
                TNAT_SDK_LocationConfiguration.setLocationThroughputeTestDelta(
                        Integer.parseInt(locationThroughputTestDelta));
            }
            else
            {
                TNAT_SDK_LocationConfiguration.setLocationThroughputeTestDelta(1);
            }

            //Store the soft file size limitation
            if(softFileSizeLimitation != null)
            {
                // File limits are parsed with Integer.parseInt even though the container holds
                // them as long, so a value above Integer.MAX_VALUE throws and ends the call with
                // false.
                TNAT_SDK_SystemConfiguration.
                        setSoftFileSizeLimitation(Integer.
                                parseInt(softFileSizeLimitation));
            }
            else
            {
                TNAT_SDK_SystemConfiguration.
                        setSoftFileSizeLimitation(T_StaticDefaultValues.softFileLimit);
            }

            //Store the hard file size limitation
            if(hardFileSizeLimitation != null)
            {
                TNAT_SDK_SystemConfiguration.
                        setHardFileSizeLimitation(Integer.parseInt(hardFileSizeLimitation));
            }
            else
            {
                TNAT_SDK_SystemConfiguration.
                        setHardFileSizeLimitation(T_StaticDefaultValues.hardFileLimit);
            }

            //Store the numberOfServerResponseTestPackets
            TNAT_SDK_QOS_Configuration.
                    setNumberOfServerResponseTestPackets(
                            numberOfServerResponseTestPackets != null ?
                                    Integer.parseInt(numberOfServerResponseTestPackets) :
                                    T_StaticDefaultValues.qosNumberOfServerResponseTestPackets);

            //Store the serverResponsePacketSize
            TNAT_SDK_QOS_Configuration.
                    setServerResponseTestPacketSize(
                            serverResponsePacketSize != null ?
                                    Integer.parseInt(serverResponsePacketSize) :
                                    T_StaticDefaultValues.qosServerResponseTestPacketSize);

            // Server response and throughput values fall back to T_StaticDefaultValues.qos
            // defaults; they all come from the nested "qos" object, so a configuration without
            // that object resets all of them.
            TNAT_SDK_QOS_Configuration.
                    setServerResponseTestTimeout(
                            serverResponseTestTimeout != null ?
                                    Integer.parseInt(serverResponseTestTimeout) :
                                    T_StaticDefaultValues.qosServerResponseTestTimeout);

            TNAT_SDK_QOS_Configuration.
                    setServerResponseTestPacketDelay(
                            serverResponsePacketDelay != null ?
                                    Integer.parseInt(serverResponsePacketDelay) :
                                    T_StaticDefaultValues.qosServerResponsePacketDelay);

            TNAT_SDK_QOS_Configuration.
                    setThroughputTestDownloadTimeout(
                            throughputTestTimeoutDL != null ?
                                    Integer.parseInt(throughputTestTimeoutDL) :
                                    T_StaticDefaultValues.qosThroughputTestDownloadTimeout);

            TNAT_SDK_QOS_Configuration.
                    setThroughputTestUploadTimeout(
                            throughputTestTimeoutUL != null ?
                                    Integer.parseInt(throughputTestTimeoutUL) :
                                    T_StaticDefaultValues.qosThroughputTestUploadTimeout);

            // Parsed as an int and then mapped through TTQoSTestSize.getTestSizeFromInt.
            TNAT_SDK_QOS_Configuration.
                    setTestSize(
                            throughputTestSize != null ? TTQoSTestSize.getTestSizeFromInt(Integer.parseInt(throughputTestSize)) :
                                    T_StaticDefaultValues.qosTestSize);

            // URLs and method are written to preferences under the keys
            // getDefaultTestFromPreference reads, so both methods must use the same key names.
            String dURL = downloadURL != null ?
                    downloadURL : T_StaticDefaultValues.getDownloadUrl();

            TUConfiguration.setValueFromPreferenceKey(TNAT_INTERNAL_Globals.getContext(),
                    "DownloadURL",
                    dURL);

            String uURL = uploadURL != null ? uploadURL :
                    T_StaticDefaultValues.getUploadUrl();

            TUConfiguration.setValueFromPreferenceKey(TNAT_INTERNAL_Globals.getContext(),
                    "UploadURL",
                    uURL);

            String httpMethod = uploadHttpMethod != null ? uploadHttpMethod :
                    "PUT";

            // The key "tut_test_13" holds the upload HTTP method, with PUT as the default.
            TUConfiguration.setValueFromPreferenceKey(TNAT_INTERNAL_Globals.getContext(),
                    "tut_test_13",
                    httpMethod);

            String srURL = serverResponseURL != null ? serverResponseURL :
                    T_StaticDefaultValues.getServerUrl();

            TUConfiguration.setValueFromPreferenceKey(TNAT_INTERNAL_Globals.getContext(),
                    "ServerResponseURL",
                    srURL);

            // Stored as {"qtServers": [...]}, or "{}" when no array was given, which is the shape
            // getDefaultTestFromPreference expects.
            JSONObject qtServerJsonObj = qtServers != null ?
                    new JSONObject().put("qtServers", qtServers) :
                    new JSONObject();

            TUConfiguration.setValueFromPreferenceKey(TNAT_INTERNAL_Globals.getContext(),
                    "QTServers",
                    qtServerJsonObj.toString());

/*
             * ICMP Settings
             */
            //Store the ICMP test setting to perform tests
            if(enableIcmpTestWithServerResponse != null)
            {
                // ICMP tests default to enabled while traceroute defaults to disabled.
                TNAT_SDK_AutomationConfiguration.setICMPTestEnabled(Boolean.parseBoolean(enableIcmpTestWithServerResponse));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTestEnabled(true);
            }

            //Store the traceroute test setting to perform tests
            if(enableTracerouteWithServerResponseTest != null)
            {
                TNAT_SDK_AutomationConfiguration.setTracerouteEnabled(Boolean.parseBoolean(enableTracerouteWithServerResponseTest));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setTracerouteEnabled(false);
            }

            //Store the ICMP test URL for the test
            if(icmpTestServerUrl != null)
            {
                TNAT_SDK_AutomationConfiguration.setICMPTestServer(icmpTestServerUrl);
            }
            else
            {
                // A fixed host name is stored as the ICMP server when none is configured.
                TNAT_SDK_AutomationConfiguration.setICMPTestServer("www.google.com");
            }

            //Store the ICMP test count for the test
            if(icmpTestCount != null)
            {
                TNAT_SDK_AutomationConfiguration.setICMPTestCount(Integer.parseInt(icmpTestCount));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTestCount(5);
            }

            //Store the ICMP test size for the test
            if(icmpTestSize != null)
            {
                TNAT_SDK_AutomationConfiguration.setICMPTestSize(Integer.parseInt(icmpTestSize));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTestSize(56);
            }

            //Store the ICMP test period for the test
            if(icmpTestPeriod != null)
            {
                TNAT_SDK_AutomationConfiguration.setICMPTestPeriod(Integer.parseInt(icmpTestPeriod));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTestPeriod(1000);
            }

            //Store the ICMP test timeout for the test
            if(icmpTestTimeout != null)
            {
                // The ICMP timeout is the one long-valued ICMP setting; 10 when omitted.
                TNAT_SDK_AutomationConfiguration.setICMPTimeout(Long.parseLong(icmpTestTimeout));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTimeout(10);
            }

            //Store the ICMP test argument for the test
            if(optionIcmpTestArguments != null)
            {
                // Arguments are stored as given, with an empty string as the default.
                TNAT_SDK_AutomationConfiguration.setICMPTestArgument(optionIcmpTestArguments);
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTestArgument("");
            }

            //Store the ICMP Traceroute test node timeout for the test
            if(icmpTracerouteNodeTimeout != null)
            {
                // Traceroute values are parsed as ints; omitted ones take the fixed defaults
                // listed in the constructor's traceroute step.
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteNodeTimeout(Integer.parseInt(icmpTracerouteNodeTimeout));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteNodeTimeout(5);
            }

            //Store the ICMP Traceroute test max hop count for the test
            if(icmpTracerouteMaxHopCount != null)
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteMaxHopCount(Integer.parseInt(icmpTracerouteMaxHopCount));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteMaxHopCount(30);
            }

            //Store the ICMP Traceroute test period
            if(icmpTracerouteTestPeriod != null)
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteTestPeriod(Integer.parseInt(icmpTracerouteTestPeriod));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteTestPeriod(200);
            }

            //Store the ICMP Traceroute test timeout
            if(icmpTracerouteTestTimeout != null)
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteTestTimeout(Integer.parseInt(icmpTracerouteTestTimeout));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteTestTimeout(60);
            }

            //Store the ICMP Traceroute test count
            if(icmpTracerouteTestCount != null)
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteTestCount(Integer.parseInt(icmpTracerouteTestCount));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteTestCount(3);
            }

            //Store the ICMP Traceroute cellular first hop represented as integer
            if(icmpTracerouteFirstHopCellular != null)
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteFirstCellularHop(Integer.parseInt(icmpTracerouteFirstHopCellular));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteFirstCellularHop(1);
            }

            //Store the ICMP Traceroute wifi first hop represented as integer
            if(icmpTracerouteFirstHopWifi != null)
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteFirstWiFiHop(Integer.parseInt(icmpTracerouteFirstHopWifi));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteFirstWiFiHop(1);
            }

            //Store the ICMP Server List
            if(icmpTestUrlList != null)
            {
                // The server list is stored as the array's JSON text; an empty string marks no
                // list.
                TNAT_SDK_AutomationConfiguration.setICMPServerList(icmpTestUrlList.toString());
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPServerList("");
            }

            //Store traceroute IPv4 mask
            if(icmpTracerouteIPv4Mask!= null)
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteIPv4Mask(icmpTracerouteIPv4Mask);
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteIPv4Mask("255.255.255.255");
            }

            //Store traceroute IPv6 mask
            if(icmpTracerouteIPv6Mask!= null)
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteIPv6Mask(icmpTracerouteIPv6Mask);
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteIPv6Mask("/128");
            }

            //Store traceroute hop count for IPv4/v6 mask
            if(icmpTracerouteIPMaskHopCount!= null)
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteIPMaskHopCount(Integer.parseInt(icmpTracerouteIPMaskHopCount));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setICMPTracerouteIPMaskHopCount(0);
            }

            //Store the enable video test on connectivity change
            if(videoOnConnectionEnabled != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setVideoOnConnectionEnabled(Boolean.parseBoolean(videoOnConnectionEnabled));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setVideoOnConnectionEnabled(false);
            }

            //Store the enable video test over WiFi
            if(videoOnWiFiEnabled != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setVideoOnWiFiEnabled(Boolean.parseBoolean(videoOnWiFiEnabled));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setVideoOnWiFiEnabled(false);
            }

            //Store the enable video test over cellular
            if(videoOnCellularEnabled != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setVideoOnCellularEnabled(Boolean.parseBoolean(videoOnCellularEnabled));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setVideoOnCellularEnabled(false);
            }

            //Store the enablePeriodicVideoTest
            if(enablePeriodicVideoTest != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setEnablePeriodicVideoTest(Boolean.parseBoolean(enablePeriodicVideoTest));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setEnablePeriodicVideoTest(false);
            }

            //Store the periodicVideoTestFrequency
            if(periodicVideoTestFrequency != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setPeriodicVideoTestFrequency(Integer.
                                parseInt(periodicVideoTestFrequency));
            }
            else
            {
                // 86400 is the default for the periodic video frequency and for both minimum video
                // deltas below.
                TNAT_SDK_AutomationConfiguration.setPeriodicVideoTestFrequency(86400);
            }

            if(minVideoCellularTestDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setMinVideoCellularTestDelta(Integer.parseInt(minVideoCellularTestDelta));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setMinVideoCellularTestDelta(86400);
            }

            if(minVideoWifiTestDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setMinVideoWifiTestDelta(Integer.parseInt(minVideoWifiTestDelta));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setMinVideoWifiTestDelta(86400);
            }

            //Store the connectivityVideoTestDelta
            if(connectivityVideoTestDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setConnectivityVideoTestDelta(Integer.parseInt(connectivityVideoTestDelta));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setConnectivityVideoTestDelta(0);
            }

            //Store the video test stream error limit
            if(videoStreamErrorLimit != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setVideoStreamErrorLimit(Integer.parseInt(videoStreamErrorLimit));
            }
            else
            {
                // The stream error limit defaults to 10.
                TNAT_SDK_AutomationConfiguration.setVideoStreamErrorLimit(10);
            }

            //Store the video tests' configuration
            if(videoTestList != null)
            {
                // The video test list is stored as JSON text, with
                // T_StaticDefaultValues.VIDEO_TESTS as the fallback.
                TNAT_SDK_AutomationConfiguration.setVideoTestList(videoTestList.toString());
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setVideoTestList(T_StaticDefaultValues.VIDEO_TESTS.toString());
            }

            //Video MCC Country List
            if(videoMCCCountryTestFilter != null && !videoMCCCountryTestFilter.isNull(0) && videoMCCCountryTestFilter.length() != 0)
            {
                // Video filters use the same null, empty and first-element checks as the general
                // filters but are stored as JSON text; they fall back to the text of the general
                // static filters, except location, which uses VIDEO_LOCATION_FILTER.
                TNAT_SDK_AutomationConfiguration.setVideoMCCCountryTestFilter(videoMCCCountryTestFilter.toString());
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setVideoMCCCountryTestFilter(T_StaticDefaultValues.mccCountryTestFilter.toString());
            }

            //Video MCC MNC List
            if(videoMCCMNCTestFilter != null && !videoMCCMNCTestFilter.isNull(0) && videoMCCMNCTestFilter.length() != 0)
            {
                TNAT_SDK_AutomationConfiguration.setVideoMCCMNCTestFilter(videoMCCMNCTestFilter.toString());
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setVideoMCCMNCTestFilter(T_StaticDefaultValues.mccmncTestFilter.toString());
            }

            //Video SSID List
            if(videoSSIDTestFilter != null && !videoSSIDTestFilter.isNull(0) && videoSSIDTestFilter.length() != 0)
            {
                TNAT_SDK_AutomationConfiguration.setVideoSSIDTestFilter(videoSSIDTestFilter.toString());
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setVideoSSIDTestFilter(T_StaticDefaultValues.ssidTestFilter.toString());
            }

            //Video Network Type List
            if(videoNetworkTypeFilter != null && !videoNetworkTypeFilter.isNull(0) && videoNetworkTypeFilter.length() != 0)
            {
                TNAT_SDK_AutomationConfiguration.setVideoNetworkTypeFilter(videoNetworkTypeFilter.toString());
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setVideoNetworkTypeFilter(T_StaticDefaultValues.networkTypeFilterList.toString());
            }

            //Video Location List
            if(videoLocationFilter != null && !videoLocationFilter.isNull(0) && videoLocationFilter.length() != 0)
            {
                TNAT_SDK_AutomationConfiguration.setVideoLocationFilter(videoLocationFilter.toString());
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setVideoLocationFilter(T_StaticDefaultValues.VIDEO_LOCATION_FILTER.toString());
            }

            //Dynamic Test Configuration
            if(dynamicTestConfig != null)
            {
                // Runs only when the configuration has a "dynamic" entry; when it is absent the
                // stored dynamic test configuration and its per-UID preferences stay as they were.
                updateDynamicTestConfigInPreferences(
                        TNAT_SDK_AutomationConfiguration.
                                getDynamicTestConfigurationJSONString(), dynamicTestConfig);
            }

            //Foreground test frequency overrides
            if(foregroundConnectivityQoSTestDelta != null)
            {
                // When absent, foreground values copy the base values stored earlier in this call,
                // so these blocks must stay after those settings; placed earlier they would copy
                // values left from the previous configuration.
                TNAT_SDK_AutomationConfiguration.setForegroundConnectivityQoSTestDelta(
                        Integer.parseInt(foregroundConnectivityQoSTestDelta));
            }
            else
            {
                // For example, with connectivityQoSTestDelta "120" and no foreground override, 120
                // is stored here too.
                TNAT_SDK_AutomationConfiguration.
                        setForegroundConnectivityQoSTestDelta(
                                TNAT_SDK_AutomationConfiguration.getConnectivityQoSTestDelta());
            }

            // Location foreground deltas copy the location values stored above through
            // TNAT_SDK_LocationConfiguration getters.
            if(foregroundLocationServerResponseTestDelta != null)
            {
                TNAT_SDK_LocationConfiguration.
                        setForegroundLocationServerResponseTestDelta(
                                Integer.parseInt(foregroundLocationServerResponseTestDelta));
            }
            else
            {
                TNAT_SDK_LocationConfiguration.
                        setForegroundLocationServerResponseTestDelta(TNAT_SDK_LocationConfiguration.
                                getLocationServerResponseTestDelta());
            }

            if(foregroundLocationThroughputTestDelta != null)
            {
                TNAT_SDK_LocationConfiguration.
                        setForegroundLocationThroughputTestDelta(
                                Integer.parseInt(foregroundLocationThroughputTestDelta));
            }
            else
            {
                TNAT_SDK_LocationConfiguration.
                        setForegroundLocationThroughputTestDelta(
                                TNAT_SDK_LocationConfiguration.getLocationThroughputTestDelta());
            }

            if(foregroundLocationTestTimeDelta != null)
            {
                TNAT_SDK_LocationConfiguration.
                        setForegroundLocationTestTimeDelta(
                                Integer.parseInt(foregroundLocationTestTimeDelta));
            }
            else
            {
                TNAT_SDK_LocationConfiguration.
                        setForegroundLocationTestTimeDelta(
                                TNAT_SDK_LocationConfiguration.getLocationTestTimeDelta());
            }

            if(foregroundConnectivityVideoTestDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setForegroundConnectivityVideoTestDelta(
                                Integer.parseInt(foregroundConnectivityVideoTestDelta));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setForegroundConnectivityVideoTestDelta(
                                TNAT_SDK_AutomationConfiguration.getConnectivityVideoTestDelta());
            }

            // Passive and response foreground spacings are parsed as longs, matching their base
            // values.
            if(foregroundMinPassiveTestDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setForegroundMinPassiveTestDelta(
                                Long.parseLong(foregroundMinPassiveTestDelta));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setForegroundMinPassiveTestDelta(
                                TNAT_SDK_AutomationConfiguration.getMinPassiveTestDelta());
            }

            if(foregroundMinResponseTestDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setForegroundMinResponseTestDelta(Long.
                                parseLong(foregroundMinResponseTestDelta));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setForegroundMinResponseTestDelta(
                                TNAT_SDK_AutomationConfiguration.
                                        getMinResponseTestDelta());
            }

            // Throughput and video foreground spacings copy the per-network minimums stored
            // earlier in this call.
            if(foregroundMinCellularThroughputTestDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setForegroundMinCellularThroughputTestDelta(
                                Integer.parseInt(foregroundMinCellularThroughputTestDelta));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setForegroundMinCellularThroughputTestDelta(
                                TNAT_SDK_AutomationConfiguration.
                                        getMinCellularThroughputTestDelta());
            }

            if(foregroundMinWiFiThroughputTestDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setForegroundMinWiFiThroughputTestDelta(
                                Integer.parseInt(foregroundMinWiFiThroughputTestDelta));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setForegroundMinWiFiThroughputTestDelta(
                                TNAT_SDK_AutomationConfiguration.
                                        getMinWifiThroughputTestDelta());
            }

            if(foregroundMinVideoCellularTestDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setForegroundMinVideoCellularTestDelta(
                                Integer.parseInt(foregroundMinVideoCellularTestDelta));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setForegroundMinVideoCellularTestDelta(
                                TNAT_SDK_AutomationConfiguration.
                                        getMinVideoCellularTestDelta());
            }

            if(foregroundMinVideoWiFiTestDelta != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setForegroundMinVideoWiFiTestDelta(
                                Integer.parseInt(foregroundMinVideoWiFiTestDelta));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setForegroundMinVideoWiFiTestDelta(
                                TNAT_SDK_AutomationConfiguration.
                                        getMinVideoWifiTestDelta());
            }

            /*
             * Diagnostics data collection settings
             */

            if(enableHistoricals != null)
            {
                // Falls back to T_StaticDefaultValues.getEnableHistoricals(); this flag is a
                // top-level key, while the five values below come from a nested object.
                TNAT_SDK_AutomationConfiguration.
                        setHistoricalsEnabled(Boolean.parseBoolean(enableHistoricals));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setHistoricalsEnabled(T_StaticDefaultValues.getEnableHistoricals());
            }

            // Sampling period, entries per technology and the rounding values are null, so
            // defaulted, whenever the nested historicals object is absent.
            if(samplingPeriod != null)
            {
                TNAT_SDK_AutomationConfiguration.
                        setSamplingPeriod(Integer.parseInt(samplingPeriod));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.
                        setSamplingPeriod(T_StaticDefaultValues.getSamplingPeriod());
            }

            if(numberOfEntriesPerTechnology != null)
            {
                TNAT_SDK_AutomationConfiguration.setNumberOfEntriesPerTechnology(
                        Integer.parseInt(numberOfEntriesPerTechnology));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setNumberOfEntriesPerTechnology(
                        T_StaticDefaultValues.getNumberOfEntriesPerTechnology());
            }

            if(timestampRoundToSeconds != null)
            {
                TNAT_SDK_AutomationConfiguration.setTimestampRoundToSeconds(
                        Integer.parseInt(timestampRoundToSeconds));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setTimestampRoundToSeconds(
                        T_StaticDefaultValues.getTimestampRoundToSeconds());
            }

            if(downloadThroughputRoundToKbps != null)
            {
                TNAT_SDK_AutomationConfiguration.setDownloadThroughputRoundToKbps(
                        Integer.parseInt(downloadThroughputRoundToKbps));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setDownloadThroughputRoundToKbps(
                        T_StaticDefaultValues.getDLTPRoundToKbps());
            }

            if(transceivedBytesRoundToBytes != null)
            {
                // Byte rounding is parsed as a long, the other historicals values as ints.
                TNAT_SDK_AutomationConfiguration.setTransceivedBytesRoundToBytes(
                        Long.parseLong(transceivedBytesRoundToBytes));
            }
            else
            {
                TNAT_SDK_AutomationConfiguration.setTransceivedBytesRoundToBytes(
                        T_StaticDefaultValues.getTransceivedBytesRoundToBytes());
            }

            if(diagnostics != null)
            {
                // parseDiagnosticsConfig catches its own errors, so a malformed diagnostics entry
                // never changes this method's result.
                parseDiagnosticsConfig(diagnostics);
            }
        }
        catch(Exception e)
        {
            TNAT_SDK_Logger.e("TNAT_SDK_ConfigurationContainer",
                    "Input configuration  error   ", e);

            // Returning false tells the caller the settings may be only partly applied; nothing
            // written before the failure is rolled back.
            return false;
        }

        return true;
    }

    /**
     * Parse out and store diagnostics configuration values.
     *
     * @param diagnostics JSON string of the diagnostics configuration
     */
    public static void parseDiagnosticsConfig(String diagnostics) {
        // Any parse failure only logs a warning and leaves the stored reportRawUDP value
        // unchanged, unlike a missing key, which resets it to the static default.
        try {
            Map<String, String> keysFromJson = getKeysFromJson(new JSONObject(diagnostics));
            
            // Example: {"reportRawUDP": true} stores true, while {} stores
            // T_StaticDefaultValues.getReportRawUDP().
            String reportRawUDP = keysFromJson.get("reportRawUDP");
            
            // Store reportRawUDP config setting
            if(reportRawUDP != null) {
                TNAT_SDK_AutomationConfiguration.setReportRawUDPEnabled(Boolean.parseBoolean(reportRawUDP));
            } else {
                TNAT_SDK_AutomationConfiguration.setReportRawUDPEnabled(T_StaticDefaultValues.getReportRawUDP());
            }
        } catch (JSONException jsonException) {
            TNAT_SDK_Logger.w("TNAT_SDK_ConfigurationContainer", "JSONException parsing diagnostics config: " + jsonException.getMessage());
        } catch (Exception exception) {
            TNAT_SDK_Logger.w("TNAT_SDK_ConfigurationContainer", "Exception parsing diagnostics config: " + exception.getMessage());
        }
    }

    /**
     * Applies the "meta" section's "updateFrequency" to the refresh timer. A missing, empty or
     * zero value stops automatic refresh; any other number is stored in the shared static fields
     * and, only when the SDK is running and start is true, refresh is restarted with a first delay
     * until the next scheduled update and the new period. A non-numeric value is logged and also
     * stops refresh.
     */
    private static void parseOutMetaConfigAndDSCRefresh(Map<String, String> parsedMetaData,
                                                       TUDSCUpdateManager dscManager,
                                                       boolean start)
    {
        try
        {
            String newDSCUpdateFrequencyString = parsedMetaData.get("updateFrequency");

            // The missing and empty case leaves SHOULD_AUTO_UPDATE_FREQ at its previous value;
            // only the zero case below resets it to 0.
            if(newDSCUpdateFrequencyString == null ||
                    newDSCUpdateFrequencyString.equals(""))
            {
                dscManager.stopAutomaticRefresh();

                SHOULD_AUTO_UPDATE = false;
            }
            else
            {
                // Long.parseLong throws for text such as "daily", which reaches the catch below
                // and disables refresh.
                long newDSCUpdateFrequency =
                       Long.parseLong(newDSCUpdateFrequencyString);

                if(newDSCUpdateFrequency == 0)
                {
                    dscManager.stopAutomaticRefresh();

                    SHOULD_AUTO_UPDATE = false;
                    SHOULD_AUTO_UPDATE_FREQ = 0;
                }
                else
                {
                    SHOULD_AUTO_UPDATE = true;
                    SHOULD_AUTO_UPDATE_FREQ = newDSCUpdateFrequency;

                    setLastDSCUpdateFrequency(newDSCUpdateFrequency);

                    // The delay and period are set while refresh is stopped, then refresh starts
                    // again. When the SDK is not running or start is false, the new period is only
                    // recorded in the static fields and the current timer keeps its old settings.
                    if(TNAT_EXTERNAL_Globals.isRunning() && start)
                    {
                        dscManager.stopAutomaticRefresh();

                        // Example: with "updateFrequency" "86400", the first refresh waits
                        // TNAT_SDK_Helper.getTimeBetweenNowAndNextDSC() and later ones use 86400.
                        dscManager.setAutomaticRefreshTimeDelay(
                                TNAT_SDK_Helper.getTimeBetweenNowAndNextDSC());
                        dscManager.setAutomaticRefreshTime(newDSCUpdateFrequency);
                        dscManager.startAutomaticRefresh();
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Parse failures stop refresh and disable auto-update but keep the previous
            // SHOULD_AUTO_UPDATE_FREQ.
            TNAT_SDK_Logger.e("TNAT_SDK_ConfigurationContainer",
                    "Parse out meta data  error", e);

            // Stop automatic refresh on invalid meta data
            dscManager.stopAutomaticRefresh();

            SHOULD_AUTO_UPDATE = false;
        }
    }

    /**
     * Unpacks the "nat" map into the argument list of inputConfigurationSettings and returns its
     * result. The main settings are the JSON text under "default"; its "qos",
     * "foregroundOverrides" and historicals values are parsed again as nested objects, while
     * "dynamic" and "diagnostics" come from the outer map. Returns false without storing anything
     * when "default" is missing or a checked parse error occurs; runtime exceptions are logged and
     * rethrown.
     */
    public static boolean parseOutNatConfigurationsAndInsert(Map<String, String> parsedMetaData)
    {
        String nat_config      = "";

        try
        {
            nat_config = parsedMetaData.get("default");

            if(nat_config == null)
            {
                // Without a "default" section nothing is stored, not even defaults.
                return false;
            }

            //Parse the NAT configuration
            JSONObject objectContainingConfig = new JSONObject(nat_config);

            // Flattened so scalar settings can be fetched as strings; nested sections stay as JSON
            // text for the later re-parsing.
            Map<String, String> parsedValues =
                    getKeysFromJson(objectContainingConfig);

            // Several configuration keys differ from the parameter they feed, such as
            // "enablePassiveTest" for enablePassiveMode, "enableQoSTestOnConnectivityChangeV2" for
            // enableQoSTestOnConnectivityChange and "exportErrorLogsWithData" for
            // enableExportingLogsWithData; renaming variables must keep these key strings.
            String enableEthernetAsWifi = parsedValues.get("enableEthernetAsWiFi");
            String enableQoSTurnOffConfiguration = parsedValues.get("turnOffBackgroundCollection");

            String enablePeriodicServerResponseTest = parsedValues.get(
                    "enablePeriodicServerResponseTest");

            String serverResponseTestFrequencyRandomizationFactor =
                    parsedValues.get("periodicServerResponseTestRandomizationFactor");

            String enablePeriodicThroughputTest = parsedValues.get(
                    "enablePeriodicThroughputTest");

            String throughputTestRandomizationFactor =
                    parsedValues.get("periodicThroughputTestRandomizationFactor");

            String qosTestOnConnectivityChange = parsedValues.get(
                    "enableQoSTestOnConnectivityChangeV2");

            String qosTestOnLocationChange = parsedValues.get(
                    "enableQoSTestOnLocationChange");

            String qosTestOvCellular = parsedValues.get(
                    "enableThroughputTestOverCellular");

            String srTestOverCellular = parsedValues.get("enableServerResponseTestOverCellular");
            String dltpDiagAWSEnabled = parsedValues.get("enableDltpDiagnosticAWS");
            String ultpDiagAWSEnabled = parsedValues.get("enableUltpDiagnosticAWS");

            String enableTPTestOverWifi = parsedValues.get("enableThroughputTestOverWifi");
            String enableSRTestOverWifi = parsedValues.get(
                    "enableServerResponseTestOverWifi");

            String passiveModeEnabled = parsedValues.get("enablePassiveTest");

            String enableCollectingWifiScans = parsedValues.get("enableCollectingWifiScans");

            String enableCollectingSecondaryCellInfo = parsedValues.get("enableCollectingSecondaryCellInfo");
            String enableCollectingSCIOnPassive = parsedValues.get("enableCollectingSCIOnPassive");

            String secondaryCellTimeDelta = parsedValues.get("secondaryCellTimeDelta");

            String enableCollectingInfoElements = parsedValues.get("enableCollectingInformationElements");
            String collectingInfoElementsCount = parsedValues.get("informationElementsCount");
            String infoElementsByteLimit = parsedValues.get("informationElementsByteLimit");
            String enableCollectingServiceStateWifi = parsedValues.get("enableCollectingServiceStateWifi");
            String enableCollectingServiceStateCellular = parsedValues.get("enableCollectingServiceStateCellular");
            String enableCollectingSecondaryCellChangeTrigger = parsedValues.get("enableCollectingSecondaryCellChangeTrigger");

            String onlyRegisteredCells = parsedValues.get("collectOnlyRegisteredCells");
            String allowNullForCellIdentifierValues = parsedValues.get("allowNullCellIdentifierInserts");
            // Export related config settings
            String exportOnCellular = parsedValues.get("exportOnCellular");
            String exportOnWiFi = parsedValues.get("exportOnWiFi");
            String exportFrequency = parsedValues.get("exportFrequency");
            String enableExportingLogsWithData = parsedValues.get("exportErrorLogsWithData");
            String enablePeriodicPassiveTest = parsedValues.get("enablePeriodicPassiveTest");
            String periodicPassiveTestFrequency = parsedValues.get("periodicPassiveTestFrequency");
            String periodicPassiveTestRandomizationFactor =
                    parsedValues.get("periodicPassiveTestRandomizationFactor");

            // Filter arrays
            JSONArray ssidTestFilter = objectContainingConfig.has("ssidTestFilter") ?
                    objectContainingConfig.getJSONArray("ssidTestFilter") :
                    null;

            // Filter arrays are read from the parsed object rather than from the string map
            // because inputConfigurationSettings needs JSONArray values; a present key holding a
            // non-array makes getJSONArray throw, and the method returns false.
            JSONArray mccmncTestFilter = objectContainingConfig.has("mccmncTestFilter") ?
                    objectContainingConfig.getJSONArray("mccmncTestFilter") :
                    null;

            JSONArray mccTestFilter = objectContainingConfig.has("mccTestFilter") ?
                    objectContainingConfig.getJSONArray("mccTestFilter") :
                    null;

            JSONArray networkType = objectContainingConfig.has("networkTypeFilter") ?
                    objectContainingConfig.getJSONArray("networkTypeFilter") :
                    null;

            JSONArray locationFilter = objectContainingConfig.has("locationFilter") ?
                    objectContainingConfig.getJSONArray("locationFilter") :
                    null;

            String locationUpdateDistance = parsedValues.get("locationUpdateDistance");

            // "locationUpdateTime" supplies the active update time and
            // "locationBackgroundUpdateTime" the background one.
            String locationUpdateTime = parsedValues.get("locationUpdateTime");

            String locationPassiveUpdateTime = parsedValues.get("locationPassiveUpdateTime");

            String locationUpdateTimeBackground = parsedValues.get("locationBackgroundUpdateTime");

            String locationRequestType = parsedValues.get("locationRequestType");

            String locationServerResponseTestDelta = parsedValues.get("locationServerResponseTestDelta");
            String locationThroughputTestDelta = parsedValues.get("locationThroughputTestDelta");

            //Minimum acceptable location age
            String minimumLocationAge = parsedValues.get("minimumLocationAge");

            //Minimum acceptable location accuracy
            String minimumLocationAccuracy = parsedValues.get("minimumLocationAccuracy");

            //Minimum acceptable location age for HAIL communication
            String minimumHAILLocationAge = parsedValues.get("minimumHAILLocationAge");

            //Minimum acceptable location accuracy for HAIL communication
            String minimumHAILLocationAccuracy = parsedValues.get("minimumHAILLocationAccuracy");

            String useLocationAvailabilityFlag = parsedValues.get("useLocationAvailabilityFlag");
            String useLocationAvailabilityFlagHAIL = parsedValues.get("useLocationAvailabilityFlagHAIL");

            String runTestsOnPassiveLocationUpdate = parsedValues.get("runTestsOnPassiveLocationUpdate");
            String locationTestTimeDelta = parsedValues.get("locationTestTimeDelta");

            String minPassiveTestDelta = parsedValues.get("minPassiveTestDelta");
            String minResponseTestDelta = parsedValues.get("minResponseTestDelta");

            String minCellularThroughputTestDelta = parsedValues.get("minCellularThroughputTestDelta");
            String minWiFiThroughputTestDelta = parsedValues.get("minWiFiThroughputTestDelta");

            String connectivityQoSTestDelta = parsedValues.get("connectivityQoSTestDelta");
            String connectivityVideoTestDelta = parsedValues.get("connectivityVideoTestDelta");

            String periodicServerResponseTestFrequency = parsedValues.get("periodicServerResponseTestFrequency");
            String periodicThroughputTestFrequency = parsedValues.get("periodicThroughputTestFrequency");

            String downloadPostDelay = parsedValues.get("dltpPostDelay");
            String uploadPostDelay = parsedValues.get("ultpPostDelay");
            String serverResponsePostDelay = parsedValues.get("srPostDelay");


            String softFileLimit = parsedValues.get("softFileSizeLimitation");
            String hardFileLimit = parsedValues.get("hardFileSizeLimitation");

            String enablePingTest = parsedValues.get("enableIcmpTestWithServerResponseTest");
            String enableTracerouteTest = parsedValues.get("enableTracerouteWithServerResponseTest");

            String enableVideoTestOnConnectivityChange = parsedValues.get("enableVideoTestOnConnectivityChange");
            String enableVideoTestOnWifi = parsedValues.get("enableVideoTestOverWifi");
            String enableVideoTestOverCellular = parsedValues.get("enableVideoTestOverCellular");
            String enablePeriodicVideoTest = parsedValues.get("enablePeriodicVideoTest");
            String periodicVideoTestFrequency = parsedValues.get("periodicVideoTestFrequency");
            String minVideoCellularTestDelta = parsedValues.get("minVideoCellularTestDelta");
            String minVideoWiFiTestDelta = parsedValues.get("minVideoWiFiTestDelta");
            String videoTestStreamErrorLimit = parsedValues.get("videoStreamErrorLimit");

            // Video filter keys are spelled differently from the general ones, for example
            // "videoMccTestFilter" and "videoTestLocationFilter".
            JSONArray videoTestMCCCountryFilterArray = objectContainingConfig.has("videoMccTestFilter") ?
                    objectContainingConfig.getJSONArray("videoMccTestFilter") : null;

            JSONArray videoTestMCCMNCFilterArray = objectContainingConfig.has("videoMccmncTestFilter") ?
                    objectContainingConfig.getJSONArray("videoMccmncTestFilter") : null;

            JSONArray videoTestSSIDFilterArray = objectContainingConfig.has("videoSsidTestFilter") ?
                    objectContainingConfig.getJSONArray("videoSsidTestFilter") : null;

            JSONArray videoTestNetworkTypeFilterArray = objectContainingConfig.has("videoNetworkTypeFilter") ?
                    objectContainingConfig.getJSONArray("videoNetworkTypeFilter") : null;

            JSONArray videoTestLocationFilterArray = objectContainingConfig.has("videoTestLocationFilter") ?
                    objectContainingConfig.getJSONArray("videoTestLocationFilter") : null;

            // The video list arrives as the JSON text of an array and is parsed back into a
            // JSONArray; text that is not an array throws and ends the method with false.
            String videoTestsJSONString = parsedValues.get("video");

            JSONArray videoTestsJSONArray = videoTestsJSONString != null ?
                    new JSONArray(videoTestsJSONString) :
                    null;

            String qosConfig = parsedValues.get("qos");

            JSONObject qosJSONObj = null;

            String numberOfServerResponseTestPackets = null;
            String qosServerResponseTestPacketSize =  null;

            String qosServerResponseTestTimeout = null;
            String qosThroughputTestTimeoutDL = null;
            String qosTestSize = null;
            String qosThroughputTestTimeoutUL = null;
            String throughputTestDownloadURL = null;
            String throughputTestUploadURL = null;
            String uploadHTTPMethod = null;

            JSONArray qtServers = null;

            String serverResponsePacketDelay = null;

            String dynamicTestConfig = null;

            String qosServerResponseTestURL = null;

            String icmpTestURL = null;
            String icmpTestCount = null;
            String icmpTestSize = null;
            String icmpTestPeriod = null;
            String icmpTestTimeout = null;
            String icmpTestArguments = null;
            String icmpTracerouteNodeTimeout = null;
            String icmpTracerouteMaxHopCount = null;
            String icmpTracerouteTestPeriod = null;
            String icmpTracerouteTestTimeout = null;
            String icmpTracerouteTestCount = null;
            String icmpTracerouteFirstHopCellular = null;
            String icmpTracerouteFirstHopWifi = null;
            JSONArray icmpServerList = null;
            String icmpTracerouteIPv4Mask = null;
            String icmpTracerouteIPv6Mask = null;
            String icmpTracerouteIPMaskCount = null;

            String throughputTestUploadURLSuffixRange = null;
            String dlTpMonitorCollectionRate = null;
            String ulTpMonitorCollectionRate = null;

            // All throughput, server response and ICMP values live in the nested "qos" object;
            // when it is absent every one stays null and inputConfigurationSettings stores its
            // defaults.
            if(qosConfig != null)
            {
                // A "qos" value that is not a JSON object throws here and the method returns false
                // before anything is stored.
                qosJSONObj = new JSONObject(qosConfig);

                Map<String, String> qosValues =
                        getKeysFromJson(qosJSONObj);

                numberOfServerResponseTestPackets = qosValues.get(
                        "numberOfServerResponseTestPackets");

                qosServerResponseTestPacketSize = qosValues.get(
                        "serverResponseTestPacketSize");

                qosServerResponseTestTimeout = qosValues.get(
                        "serverResponseTestTimeout");

                qosThroughputTestTimeoutDL = qosValues.get(
                        "throughputTestDownloadTimeout");

                qosTestSize = qosValues.get(
                        "throughputTestSize");

                qosThroughputTestTimeoutUL = qosValues.get(
                        "throughputTestUploadTimeout");

                qosServerResponseTestURL = qosValues.get(
                        "qosServerResponseTestUrl");

                throughputTestDownloadURL = qosValues.get(
                        "downloadThroughputTestUrl");

                throughputTestUploadURL = qosValues.get(
                        "uploadThroughputTestUrl");

                uploadHTTPMethod = qosValues.get(
                        "uploadHttpMethod");

                serverResponsePacketDelay = qosValues.get(
                        "serverResponseTestPacketDelay");

                // qtServers and the ICMP server list are read from the parsed object because the
                // string map holds arrays only as text.
                qtServers = qosJSONObj.has("qtServers") ?
                        qosJSONObj.getJSONArray("qtServers") :
                        null;

                icmpTestURL = qosValues.get(
                        "icmpTestUrl");

                icmpTestCount = qosValues.get(
                        "icmpTestCount");

                icmpTestSize = qosValues.get(
                        "icmpTestSize");

                icmpTestPeriod = qosValues.get(
                        "icmpTestPeriod");

                // The key "icmpTimeout" feeds the icmpTestTimeout parameter, and
                // "icmpTracerouteIPMaskCount" feeds icmpTracerouteIPMaskHopCount.
                icmpTestTimeout = qosValues.get(
                        "icmpTimeout");

                icmpTestArguments = qosValues.get(
                        "icmpTestArguments");

                icmpTracerouteNodeTimeout = qosValues.get(
                        "icmpTracerouteNodeTimeout");

                icmpTracerouteMaxHopCount = qosValues.get(
                        "icmpTracerouteMaxHopCount");

                icmpTracerouteTestPeriod = qosValues.get(
                        "icmpTracerouteTestPeriod");

                icmpTracerouteTestTimeout = qosValues.get(
                        "icmpTracerouteTestTimeout");

                icmpTracerouteTestCount = qosValues.get(
                        "icmpTracerouteTestCount");

                icmpTracerouteFirstHopCellular = qosValues.get(
                        "icmpTracerouteFirstHopCellular");

                icmpTracerouteFirstHopWifi = qosValues.get(
                        "icmpTracerouteFirstHopWifi");

                icmpTracerouteIPv4Mask = qosValues.get(
                        "icmpTracerouteIPv4Mask");

                icmpTracerouteIPv6Mask = qosValues.get(
                        "icmpTracerouteIPv6Mask");

                icmpTracerouteIPMaskCount = qosValues.get(
                        "icmpTracerouteIPMaskCount");

                // The ICMP server list is read under "icmpTestServers" and stays null, so stored
                // as an empty string, when absent.
                icmpServerList = qosJSONObj.has("icmpTestServers") ?
                        qosJSONObj.getJSONArray("icmpTestServers") :
                        null;

                throughputTestUploadURLSuffixRange = qosValues.get(
                        "uploadThroughputTestUrlSuffixRange");

                dlTpMonitorCollectionRate = qosValues.get(
                        "downloadMonitorCollectionRate");

                ulTpMonitorCollectionRate = qosValues.get(
                        "uploadMonitorCollectionRate");
            }

            // Read from the outer map, not from "default"; null leaves the stored dynamic
            // configuration unchanged.
            dynamicTestConfig = parsedMetaData.get("dynamic");

            String foreground_connectivityQoSTestDelta =
                    null;
            String foreground_connectivityVideoTestDelta =
                    null;
            String foreground_locationServerResponseTestDelta =
                    null;
            String foreground_locationThroughputTestDelta =
                    null;
            String foreground_locationTestTimeDelta =
                    null;
            String foreground_minPassiveTestDelta =
                    null;
            String foreground_minResponseTestDelta =
                    null;
            String foreground_minCellularThroughputTestDelta =
                    null;
            String foreground_minWiFiThroughputTestDelta =
                    null;
            String foreground_minVideoCellularTestDelta =
                    null;
            String foreground_minVideoWiFiTestDelta =
                    null;

            // Foreground overrides are optional as a whole and key by key; each missing key makes
            // inputConfigurationSettings copy the base value.
            String foregroundOverrides = parsedValues.get("foregroundOverrides");

            if(foregroundOverrides != null)
            {
                // A foregroundOverrides value that is not a JSON object throws and ends the method
                // with false.
                Map<String, String> foregroundValues = getKeysFromJson(new JSONObject(foregroundOverrides));

                foreground_connectivityQoSTestDelta =
                        foregroundValues.get("connectivityQoSTestDelta");

                foreground_connectivityVideoTestDelta =
                        foregroundValues.get("connectivityVideoTestDelta");

                foreground_locationServerResponseTestDelta =
                        foregroundValues.get("locationServerResponseTestDelta");

                foreground_locationThroughputTestDelta =
                        foregroundValues.get("locationThroughputTestDelta");

                foreground_locationTestTimeDelta =
                        foregroundValues.get("locationTestTimeDelta");

                foreground_minPassiveTestDelta =
                        foregroundValues.get("minPassiveTestDelta");

                foreground_minResponseTestDelta =
                        foregroundValues.get("minResponseTestDelta");

                foreground_minCellularThroughputTestDelta =
                        foregroundValues.get("minCellularThroughputTestDelta");

                foreground_minWiFiThroughputTestDelta =
                        foregroundValues.get("minWiFiThroughputTestDelta");

                foreground_minVideoCellularTestDelta =
                        foregroundValues.get("minVideoCellularTestDelta");

                foreground_minVideoWiFiTestDelta =
                        foregroundValues.get("minVideoWiFiTestDelta");
            }

            // enableHistoricals sits at the top level of "default", while the other five
            // historicals settings are only read from the nested object below.
            String enableHistoricals = parsedValues.get("enableHistoricals");
            String samplingPeriod = null;
            String numberOfEntriesPerTechnology = null;
            String timestampRoundToSeconds = null;
            String downloadThroughputRoundToKbps = null;
            String transceivedBytesRoundToBytes = null;

            // The nested historicals object is looked up under
            // "historicalDownloadThroughputAndTransBytesConfig".
            String historicalsConfig = parsedValues.get("historicalDownloadThroughputAndTransBytesConfig");

            if(historicalsConfig != null)
            {
                Map<String, String> historicalsValues = getKeysFromJson(new JSONObject(historicalsConfig));

                samplingPeriod = historicalsValues.get("samplingPeriod");
                numberOfEntriesPerTechnology = historicalsValues.get("numberOfEntriesPerTechnology");
                timestampRoundToSeconds = historicalsValues.get("timestampRoundToSeconds");
                downloadThroughputRoundToKbps = historicalsValues.get("downloadThroughputRoundToKbps");
                transceivedBytesRoundToBytes = historicalsValues.get("transceivedBytesRoundToBytes");
            }

          // Arguments are positional and must line up one for one with the
          // inputConfigurationSettings parameters; for example qosServerResponseTestURL is passed
          // as serverResponseURL and enableQoSTurnOffConfiguration as turnOffBackgroundCollection.
          return inputConfigurationSettings(connectivityQoSTestDelta,
                    connectivityVideoTestDelta,
                    enableEthernetAsWifi,
                    enablePeriodicServerResponseTest,
                    enablePeriodicThroughputTest,
                    qosTestOnConnectivityChange,
                    qosTestOvCellular,
                    srTestOverCellular,
                    dltpDiagAWSEnabled,
                    ultpDiagAWSEnabled,
                    enableCollectingWifiScans,
                    enableCollectingSecondaryCellInfo,
                    enableCollectingSCIOnPassive,
                    secondaryCellTimeDelta,
                    onlyRegisteredCells,
                    allowNullForCellIdentifierValues,
                    enableCollectingInfoElements,
                    collectingInfoElementsCount,
                    infoElementsByteLimit,
                    enableCollectingServiceStateWifi,
                    enableCollectingServiceStateCellular,
                    enableCollectingSecondaryCellChangeTrigger,
                    exportFrequency,
                    exportOnCellular,
                    exportOnWiFi,
                    locationUpdateDistance,
                    locationUpdateTime,
                    locationPassiveUpdateTime,
                    locationUpdateTimeBackground,
                    locationRequestType,
                    minimumLocationAge,
                    minimumLocationAccuracy,
                    minimumHAILLocationAge,
                    minimumHAILLocationAccuracy,
                    useLocationAvailabilityFlag,
                    useLocationAvailabilityFlagHAIL,
                    runTestsOnPassiveLocationUpdate,
                    locationServerResponseTestDelta,
                    locationThroughputTestDelta,
                    locationTestTimeDelta,
                    periodicServerResponseTestFrequency,
                    serverResponseTestFrequencyRandomizationFactor,
                    periodicThroughputTestFrequency,
                    throughputTestRandomizationFactor,
                    softFileLimit,
                    hardFileLimit,
                    numberOfServerResponseTestPackets,
                    qosServerResponseTestPacketSize,
                    qosServerResponseTestTimeout,
                    qosThroughputTestTimeoutDL,
                    qosTestSize,
                    qosThroughputTestTimeoutUL,
                    qosServerResponseTestURL,
                    throughputTestDownloadURL,
                    throughputTestUploadURL,
                    uploadHTTPMethod,
                    qtServers,
                    passiveModeEnabled,
                    qosTestOnLocationChange,
                    enableExportingLogsWithData,
                    ssidTestFilter,
                    mccmncTestFilter,
                    mccTestFilter,
                    locationFilter,
                    networkType,
                    minPassiveTestDelta,
                    minResponseTestDelta,
                    enableTPTestOverWifi,
                    enableSRTestOverWifi,
                    serverResponsePacketDelay,
                    enablePingTest,
                    enableTracerouteTest,
                    icmpTestURL,
                    icmpTestCount,
                    icmpTestSize,
                    icmpTestPeriod,
                    icmpTestTimeout,
                    icmpTestArguments,
                    icmpTracerouteNodeTimeout,
                    icmpTracerouteMaxHopCount,
                    icmpTracerouteTestPeriod,
                    icmpTracerouteTestTimeout,
                    icmpTracerouteTestCount,
                    icmpTracerouteFirstHopCellular,
                    icmpTracerouteFirstHopWifi,
                    icmpServerList,
                    icmpTracerouteIPv4Mask,
                    icmpTracerouteIPv6Mask,
                    icmpTracerouteIPMaskCount,
                    enableVideoTestOnConnectivityChange,
                    enableVideoTestOnWifi,
                    enableVideoTestOverCellular,
                    enablePeriodicVideoTest,
                    periodicVideoTestFrequency,
                    videoTestStreamErrorLimit,
                    videoTestsJSONArray,
                    videoTestMCCCountryFilterArray,
                    videoTestMCCMNCFilterArray,
                    videoTestSSIDFilterArray,
                    videoTestNetworkTypeFilterArray,
                    videoTestLocationFilterArray,
                    dynamicTestConfig,
                    downloadPostDelay,
                    uploadPostDelay,
                    serverResponsePostDelay,
                    minCellularThroughputTestDelta,
                    minWiFiThroughputTestDelta,
                    minVideoCellularTestDelta,
                    minVideoWiFiTestDelta,
                    enableQoSTurnOffConfiguration,
                    throughputTestUploadURLSuffixRange,
                    enablePeriodicPassiveTest,
                    periodicPassiveTestFrequency,
                    periodicPassiveTestRandomizationFactor,
                    foreground_connectivityQoSTestDelta,
                    foreground_connectivityVideoTestDelta,
                    foreground_locationServerResponseTestDelta,
                    foreground_locationThroughputTestDelta,
                    foreground_locationTestTimeDelta,
                    foreground_minPassiveTestDelta,
                    foreground_minResponseTestDelta,
                    foreground_minCellularThroughputTestDelta,
                    foreground_minWiFiThroughputTestDelta,
                    foreground_minVideoCellularTestDelta,
                    foreground_minVideoWiFiTestDelta,
                    dlTpMonitorCollectionRate,
                    ulTpMonitorCollectionRate,
                    enableHistoricals,
                    samplingPeriod,
                    numberOfEntriesPerTechnology,
                    timestampRoundToSeconds,
                    downloadThroughputRoundToKbps,
                    transceivedBytesRoundToBytes,
                    parsedMetaData.get("diagnostics"));
        }
       catch(RuntimeException e)
       {
           // Runtime exceptions are logged with the raw configuration text and rethrown; the catch
           // in setLocalValues then also skips the meta section that would have followed.
           TNAT_SDK_Logger.e("TNAT_SDK_ConfigurationContainer",
                   "Error in parsing configuration in parse:" + nat_config, e);

           throw e;
       }
       catch(Exception e)
        {
            TNAT_SDK_Logger.e("TNAT_SDK_ConfigurationContainer",
                    "Error in parsing configuration" + nat_config, e);

            // Checked exceptions, mostly JSONException from malformed nested sections, all arise
            // before inputConfigurationSettings is called, so false here means nothing was stored.
            return false;
        }
    }

    /**
     * Draws a random value around baseFrequency: the bounds are the base minus and plus half of
     * it, each rounded, and the draw is uniform from the lower bound inclusive to the upper bound
     * exclusive, bumped by one if it equals the base. Example: 1440 gives bounds 720 and 2160, so
     * the result lies in 720 to 2159, with 1440 turned into 1441. Zero is returned unchanged.
     */
    public static int randomizeExportStartDelay(int baseFrequency)
    {
        if(baseFrequency == 0) return baseFrequency;

        int result;
        int upperBound;
        int lowerBound;

        double doubleBaseFreq = (double)baseFrequency;

        // Half of the base, e.g. 720 for 1440; it is both subtracted from and added to the base to
        // form the bounds.
        double sixtyPercentValue = 0.5 * doubleBaseFreq;

        lowerBound = (int)Math.round(doubleBaseFreq - sixtyPercentValue);
        upperBound = (int)Math.round(doubleBaseFreq + sixtyPercentValue);

        // Guards against bounds that round to the same value, so nextInt never receives 0. For a
        // base of 1 the bounds are 1 and 2, because Math.round(0.5) is 1 and Math.round(1.5) is 2.
        if(upperBound == lowerBound)
        {
            upperBound ++;
        }
        // nextInt(n) returns 0 to n - 1, so upperBound itself is never produced.
        result = new Random().nextInt(upperBound - lowerBound) + lowerBound;

        // With base 1 the draw is always 1, so the result is always 2.
        if (result == baseFrequency) {
            result ++;
        }

        return result;
    }

    /**
     * Re-applies the stored configuration without pulling a new one, passing start = !dscProfile
     * to the refresh logic, then restarts the SDK unless this is a profile update nobody
     * requested. Example: dscProfile true with TNAT_SDK_Helper.DSCProfileRequested false applies
     * the settings without restarting or touching the refresh timer.
     */
    public static void restartAppWithNewConfig(Context context,
                                               boolean dscProfile)
    {
        TNAT_SDK_Logger.i("TNAT_SDK_ConfigurationContainer", "RESTART APP WITH NEW CONFIG");
        // No pull is requested, so there is no signature check and setUpNATConfiguration always
        // ends with a true broadcast.
        setUpNATConfiguration(context, false, false, dscProfile);

        if(!dscProfile || TNAT_SDK_Helper.DSCProfileRequested)
        {
            restartSDKAfterNewDSC();
        }
    }

    /**
     * Clears the profile request flag before starting, so a later restartAppWithNewConfig with a
     * profile restarts again only if a new request sets the flag; failures are logged and not
     * rethrown.
     */
    public static void restartSDKAfterNewDSC()
    {
        TNAT_SDK_Logger.i("TNAT_SDK_ConfigurationContainer", "RESTART SDK WITH NEW DSC");
        try
        {
            // Mark the flag as false manually
            TNAT_SDK_Helper.setDSCProfileRequested(false);

            // Start the sdk manually
            TNAT_SDK_Helper.start(false);
        }
        catch (Exception ex)
        {
            TNAT_SDK_Logger.e(
                    "TNAT_SDK_ConfigurationContainer",
                    "Error: " + ex.getMessage(),
                    ex);
        }
    }

    /**
     * Sets the shared static period returned by getLastDSCUpdateFrequency.
     */
    private static void setLastDSCUpdateFrequency(long value)
    {
       SHOULD_AUTO_UPDATE_FREQ = value;
    }

    /**
     * Applies the "nat" section first and the "meta" section second, each only when present. Both
     * share one try, so an exception from the nat step skips the meta step, and every error is
     * logged at low error level instead of reaching setUpNATConfiguration, which still broadcasts
     * success.
     */
    private static void setLocalValues(
            TUDSCUpdateManager updateManager,
            Map<String, String> parsedMetaData,
            Map<String, String> parsedNatConfig,
            boolean start)
   {
        try
        {
            // The boolean result of the nat step is not used; only an exception affects the meta
            // step.
            if (parsedNatConfig != null) parseOutNatConfigurationsAndInsert(parsedNatConfig);

            if (parsedMetaData != null)
                parseOutMetaConfigAndDSCRefresh(parsedMetaData, updateManager, start);
        }
        catch(Exception e)
        {
            TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, "TNAT_SDK_ConfigurationContainer", "Error in setUpNATConfiguration()",e);
        }
   }

   /**
    * Starts automatic refresh from the stored "meta" section when it is not already active, always
    * with start = true, and returns the cached update manager either way. No new configuration is
    * fetched and the "nat" section is not applied; with no stored meta section nothing is started.
    */
   public static TUDSCUpdateManager setUpDSCAutoRefreshOnStart(Context context){
        TUDSCUpdateManager TNAT_SDK_updateMan = getUpdateManager(context, false, false);

        // An active refresh is left untouched, so repeated calls do not restart the timer.
        if(TNAT_SDK_updateMan.isAutomaticRefreshActive()){
            return TNAT_SDK_updateMan;
        }

        // Only the stored meta section is read; no refresh or signature check happens here.
        Map<String, String> parsedMetaData =
                getConfigurationForDeployment(TNAT_SDK_updateMan,
                        "meta");


        if(parsedMetaData != null){
            try
            {
                parseOutMetaConfigAndDSCRefresh(parsedMetaData, TNAT_SDK_updateMan, true);
            }
            catch(Exception e)
            {
                TNAT_SDK_Logger.log(TUBaseLogCode.ERROR.low, "TNAT_SDK_ConfigurationContainer", "Error in setUpNATConfiguration()",e);
            }
        }

        return TNAT_SDK_updateMan;
   }
  /**
   * Applies the stored configuration, optionally refreshing it first. With dscPull it compares the
   * last valid signature before and after an expiry-based refresh and continues only when there
   * was none before and one after, or both exist and differ; otherwise it broadcasts false and
   * returns false. It then reads "meta" and "nat", applies them with start = !natSettings,
   * broadcasts true and returns true even if applying logged an error.
   */
  private static boolean setUpNATConfiguration(Context context, boolean dscPull, boolean forceRefresh, boolean natSettings)
  {
     Map<String, String> parsedMetaData = null;
     Map<String, String> parsedNatConfig = null;

     TUDSCUpdateManager TNAT_SDK_updateMan;

     String signature;

     //fetch the DSC
     if(dscPull){
          // Captured before the refresh that getUpdateManager may trigger on the next line.
          signature = getSignature();

          // Refreshes only when the configuration has expired; forceRefresh is passed to that
          // refresh.
          TNAT_SDK_updateMan = getUpdateManager(context, true, forceRefresh);

          String newSign = getSignature();
           //Check if the signature has changed
          if(signature != null &&
                  (newSign == null ||
                          signature.equals(newSign)))
          {
              // Cases: "A" then null or "A" stops here; "A" then "B" continues; null then "B"
              // passes both checks and continues.
              broadcastNewDSCIn(false);

              return false;
          }

          // No signature before or after the refresh
         if(signature == null && newSign==null){
             // No signature before or after means no configuration has been validated, so nothing
             // is applied.
             broadcastNewDSCIn(false);

             return false;
         }
      }
      else{
          // Without a pull the cached configuration is used as is, with no expiry check.
          TNAT_SDK_updateMan = getUpdateManager(context, false, forceRefresh);
      }

     // Both sections are read from the same manager, after any refresh above.
     parsedMetaData =
          getConfigurationForDeployment(TNAT_SDK_updateMan,
              "meta");

      parsedNatConfig =
            getConfigurationForDeployment(TNAT_SDK_updateMan,
              "nat");

      //Set the values to local variables
      setLocalValues(TNAT_SDK_updateMan, parsedMetaData, parsedNatConfig, !natSettings);

      // Sent after setLocalValues whether or not every setting was stored, since that method only
      // logs its errors.
      broadcastNewDSCIn(true);

      return true;
  }

   /**
    * Stops automatic refresh on the cached manager, creating it if needed, without changing
    * SHOULD_AUTO_UPDATE or the stored period.
    */
   public static void stopDSCAutoUpdate()
   {
      TUDSCUpdateManager TNAT_SDK_updateMan =
              getUpdateManager(TNAT_INTERNAL_Globals.getContext(), false, false);

      TNAT_SDK_updateMan.stopAutomaticRefresh();
   }

   /**
    * Replaces the stored dynamic test configuration by comparing UID lists: identical lists change
    * nothing; a first non-empty list is stored; an empty new list restores
    * T_StaticDefaultValues.DEFAULT_DYNAMIC_TEST_CONFIG_LIST and clears all QoS test preferences;
    * otherwise the preferences of UIDs that disappeared are removed and the new text is stored.
    * Example: old [a, b, c] and new [b, d] removes the preferences of a and c.
    */
   public static void updateDynamicTestConfigInPreferences(
           String oldConfig, String newConfig)
   {
       //UIDs of the currently stored configuration
       List<String> oldList = TUUtilityFunctions.getListOfUIDs(oldConfig);


       List<String> newList = TUUtilityFunctions.getListOfUIDs(newConfig);

       //No change in the dynamic test configuration, same UID's or both configuration are empty
       if(newList.equals(oldList))
       {
           // Equal UID lists return here even if the settings inside the tests changed, so
           // newConfig is not stored; list equality is ordered, so the same UIDs in another order
           // go to the last branch instead.
           return;
       }

       // The branches below cover the unequal cases: empty to non-empty, non-empty to empty, and
       // non-empty to a different non-empty list.
       if(newList.size() > 0 && oldList.size() == 0)
       {
           // Nothing was stored before, so no per-UID preferences need removing.
           TNAT_SDK_AutomationConfiguration.setDynamicTestConfiguration(newConfig);
       }
       else if(newList.size() == 0 && oldList.size() > 0)
       {
           TNAT_SDK_AutomationConfiguration.
                   setDynamicTestConfiguration(
                           T_StaticDefaultValues.DEFAULT_DYNAMIC_TEST_CONFIG_LIST.toString());

           // Clears the QoS test preferences as a whole, rather than per UID as in the branch
           // below.
           TNAT_SDK_QoSTEST_Preference.
                   clearOutPreferences(TNAT_INTERNAL_Globals.getContext());
       }
       else if(newList.size() > 0)
       {//The new config test's UIDs differ from the UIDs of the configuration currently stored
           //in the preferences
           oldList.removeAll(newList);

           // oldList now holds only UIDs absent from the new configuration; UIDs kept by both keep
           // their preferences.
           for(String uid : oldList)
           {
               TNAT_SDK_QoSTEST_Preference.
                       removeDynamicConfigPreferences(
                               TNAT_INTERNAL_Globals.getContext(),
                               uid);
           }

           //Store the new configuration
           TNAT_SDK_AutomationConfiguration.setDynamicTestConfiguration(newConfig);
       }
   }

   /**
    * Decides from the consent snapshot: YES gives true, any value other than YES or UNKNOWN gives
    * false, and UNKNOWN defers to isUserConsentRequired, allowing collection only when consent is
    * not required. Without a global context consent is treated as required, so UNKNOWN then
    * returns false.
    */
   public boolean isDeviceIDsCollectionEnabled()
   {
       boolean isUserConsentRequired = true;

       if(TNAT_INTERNAL_Globals.getContext() != null)
       {
           isUserConsentRequired = this.isUserConsentRequired;
       }

       // Only UNKNOWN falls back to the configuration; an explicit answer always takes precedence
       // over isUserConsentRequired.
       if(collectionConsent == TNAT_SDK_AutomationConfiguration.UserConsent.UNKNOWN)
       {
           return !isUserConsentRequired;
       }

       return collectionConsent == TNAT_SDK_AutomationConfiguration.UserConsent.YES;
   }
}
