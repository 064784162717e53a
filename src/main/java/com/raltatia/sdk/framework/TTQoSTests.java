package com.raltatia.sdk.framework;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Bundle;
import android.telephony.CellInfo;

import java.util.List;

/**
 * Runs the active tests that the network queue hands over and records when each kind last ran,
 * under the keys the network filter reads back.
 */
class TTQoSTests {

    private static final String TAG = "TTQoSTests";

    /**
     * Throughput (when asked), server response and ping, in that order, into one QoS row.
     */
    public static TNAT_SDK_QOS_Result startActiveTest(Context context, TUConnectivityState connectivityState, long startTimeMillis,
                                                      TTQoSDynamicTestContainer testConfig, int connectionId, int testTrigger,
                                                      boolean isThroughputTest, TUSignalStrength signalStrength,
                                                      List<CellInfo> cellInfos, boolean canFetchCellInfos) {
        TTQoSFileIO.setConnectionChanged(false);
        TTQoSHelperFunctions helper = new TTQoSHelperFunctions();
        TNAT_SDK_QOS_Result qosResult = new TNAT_SDK_QOS_Result(true);
        long startSeconds = TUUtilityFunctions.getCurrentTimeSecondsRounded(startTimeMillis);
        boolean wifi = TUUtilityFunctions.isWifiConnectionType(connectivityState);

        qosResult.setConnectionID(connectionId);
        qosResult.setTestTrigger(testTrigger);
        qosResult.setQosStartTime(startSeconds);
        qosResult.setTuSignalStrength(signalStrength);
        qosResult.setAppState(TNAT_SDK_BackgroundCheck.getAppState());

        TTQoSThroughputResult throughputResult;
        if (isThroughputTest) {
            throughputResult = helper.activeThroughputTest(context, testConfig,
                    new String[]{testConfig.getDownloadThroughputURL(), testConfig.getUploadThroughputURL()}, qosResult);
            TUConfiguration.setLongForPreferenceKey(context, wifi ? "last_qos_test_1" : "last_qos_test_2", startSeconds);
        } else {
            throughputResult = new TTQoSThroughputResult();
            TTQoSFileIO.updateBundleWithServiceStateInformation(qosResult, context, throughputResult.getDownloadTPStatus());
        }
        qosResult.setTpResult(throughputResult);

        TTQoSServerResponseResult serverResponseResult = new TTQoSServerResponseResult();
        if (!throughputResult.isCancelled() && !TTQoSTestConfiguration.isStopRunningTestsFlag()) {
            serverResponseResult = helper.startServerResponseMeasurements(testConfig, testConfig.getQosServerResponseTestUrl());
            TUConfiguration.setLongForPreferenceKey(context, wifi ? "last_sr_test_1" : "last_sr_test_2", startSeconds);
            TUConfiguration.setValueFromPreferenceKey(context, "TTQoS: LAST_SERVER_RESPONSE_TEST_TIME", String.valueOf(startSeconds));
            TTQoSFileIO.delayLoop(testConfig.getSrPostDelay());
        }
        qosResult.setSrResult(serverResponseResult);

        TTQoSPingResult pingResult = new TTQoSPingResult();
        TTQOSICMPConfig icmpConfig = testConfig.getIcmpConfig();
        if (icmpConfig != null && icmpConfig.isIcmpEnabled() && !TTQoSTestConfiguration.isStopRunningTestsFlag()) {
            pingResult = helper.startPingTest(icmpConfig);
        }
        qosResult.setPingResult(pingResult);

        if (testTrigger == TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange.getValue()) {
            TNAT_SDK_NetworkFilter.setLastConnectionQOSTimeInSeconds(context, startSeconds);
        }

        fillDeviceState(context, connectivityState, qosResult, cellInfos, canFetchCellInfos);
        qosResult.setQoSEndTime(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()));
        qosResult.setSuccess(throughputResult.isSuccess() || serverResponseResult.isSuccess() || pingResult.isSuccess());
        TNAT_SDK_Logger.i(TAG, "Active test done. TP: " + throughputResult.getDownloadTPStatus() + "/" + throughputResult.getUploadTPStatus()
                + " SR: " + serverResponseResult.getServerResponseStatus() + " ICMP: " + pingResult.getIcmpTestStatus());
        return qosResult;
    }

    public static Bundle startTraceroute(TTQOSICMPConfig icmpConfig, String ipAddress, String hostName) {
        TTQoSFileIO.setConnectionChanged(false);
        return new TTQoSHelperFunctions().startTracerouteTest(icmpConfig, ipAddress, hostName);
    }

    public static TTQoSVideoResult startVideoTest(Context context, TTQoSVideoConfig videoConfig, String videoLinkResolverServer,
                                                  String deploymentKey, boolean isWifiConnection) {
        long startSeconds = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
        TNAT_SDK_NetworkFilter.setLastVideoTestTimeInSeconds(context, startSeconds, "last_vtest_time");
        TNAT_SDK_NetworkFilter.setLastVideoTestConnectionTimeInSeconds(context, startSeconds);
        return new TTQoSHelperFunctions().startVideoTest(context, videoConfig, videoLinkResolverServer, deploymentKey, isWifiConnection);
    }

    /**
     * The same device and connection values a passive row carries, read after the test so that
     * the byte counters include its traffic.
     */
    private static void fillDeviceState(Context context, TUConnectivityState connectivityState, TNAT_SDK_QOS_Result qosResult,
                                        List<CellInfo> cellInfos, boolean canFetchCellInfos) {
        try {
            if (TUUtilityFunctions.isMobileConnectionType(connectivityState)) {
                qosResult.setQoSRxBytes(TrafficStats.getMobileRxBytes());
                qosResult.setQoSTxBytes(TrafficStats.getMobileTxBytes());
                qosResult.setQoSRxPackets(TrafficStats.getMobileRxPackets());
                qosResult.setQoSTxPackets(TrafficStats.getMobileTxPackets());
            } else {
                qosResult.setQoSRxBytes(TrafficStats.getTotalRxBytes());
                qosResult.setQoSTxBytes(TrafficStats.getTotalTxBytes());
                qosResult.setQoSRxPackets(TrafficStats.getTotalRxPackets());
                qosResult.setQoSTxPackets(TrafficStats.getTotalTxPackets());
            }
            int[] bandwidths = TUConnectionInformation.getLinkBandwidth(context, connectivityState);
            qosResult.setDownLinkBandwidth(bandwidths[0]);
            qosResult.setUpLinkBandwidth(bandwidths[1]);
            qosResult.setDnsList(TUConnectionInformation.getDNSList(context, connectivityState));
            qosResult.setVpnConnected(TUConnectionInformation.isVPNConnected(context));
            qosResult.setNetworkRestrictions(TUDeviceMetrics.getNetworkRestrictions(context));
            qosResult.setCellListSize(TUConnectionInformation.getCellCount(context, cellInfos, canFetchCellInfos));
            qosResult.setUserInteraction(TUDeviceMetrics.getUserInteraction(context));
            qosResult.setDozeMode(TUDeviceMetrics.getDozeState(context));
            qosResult.setCallState(TUConnectionInformation.getCallState(context));
            qosResult.setDataDeviceSettings(TUConnectionInformation.getMobileDataSetting(context));
            qosResult.setTetheringStatus(TUConnectionInformation.getTetheringState(context));
            qosResult.setAirplaneMode(TUConnectionInformation.getAirplaneModeState(context));
            qosResult.setIsIgnoringBatteryOptimization(TUDeviceMetrics.isIgnoringBatteryOptimization(context));
            qosResult.setDisplayedNetworkType(TUConnectionInformation.getDisplayedNetworkType().getValue());
        } catch (Exception e) {
            TNAT_SDK_Logger.w(TAG, "Cannot read the device state for the active test: " + e.getMessage());
        }
    }
}
