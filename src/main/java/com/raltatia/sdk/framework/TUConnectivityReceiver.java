package com.raltatia.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.TimeZone;

/**
 * Watches the device's connectivity and tells the SDK (connectivity-changed broadcast) when the
 * connection differs from the one it reported last: another kind, technology, cell or access point.
 */
class TUConnectivityReceiver {

    private static final String TAG = "TUConnectivityReceiver";

    private static BroadcastReceiver systemReceiver;
    private static TUConnection_Result_Container lastReported;
    private static volatile long sTimestamp = 0L;

    public static long getsTimestamp() {
        return sTimestamp;
    }

    public static synchronized void setUpConnectivityReceiver(Context context, boolean deviceIdsCollection) {
        if (systemReceiver != null) {
            return;
        }
        lastReported = null;
        systemReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                try {
                    TUConnection_Result_Container container = insertCurrentConnectionDataToObject(receiverContext,
                            System.currentTimeMillis(), TUConnectionInformation.getConnectivityState(receiverContext));
                    checkConnectivityState(receiverContext, container);
                } catch (Exception e) {
                    TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Connectivity change not handled.", e);
                }
            }
        };
        context.getApplicationContext().registerReceiver(systemReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void removeConnectivityReceiver(Context context) {
        if (systemReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(systemReceiver);
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.DEBUG.low, TAG, "Receiver was not registered.", e);
            }
            systemReceiver = null;
        }
    }

    /** Refreshes the cell of the last reported connection (telephony callbacks). */
    public static synchronized void updateConnDataExternal(long scts, long cid, int lac, int tech, int pci, int psc, int cpid,
                                                           int bsic, int mobileChannel, int bandwidth, String bssid,
                                                           int meteredness, TUConnectivityState connType) {
        sTimestamp = scts;
        if (lastReported != null) {
            lastReported.updateCell(scts, cid, lac, tech, pci, psc, cpid, bsic, mobileChannel, bandwidth, bssid, meteredness, connType);
        }
    }

    /**
     * Reports the connection when it is not the one reported last.
     */
    public static synchronized void checkConnectivityState(Context context, TUConnection_Result_Container container) {
        if (container == null) {
            return;
        }
        TUConnection_Result_Container previous = lastReported;
        if (previous != null && previous.getCONN_TYPE() == container.getCONN_TYPE() && previous.getTECH() == container.getTECH()
                && previous.getCID() == container.getCID() && equal(previous.getBSSID(), container.getBSSID())) {
            return;
        }
        lastReported = container;
        sTimestamp = container.getSCTS();
        Intent intent = new Intent(TUSDKCallbacks.getConnectivityChanged_Action());
        intent.putExtras(toBundle(container));
        TUBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Reads the current connection: its kind, the serving cell (mobile) or access point (Wi-Fi),
     * the operator and the network properties.
     */
    public static TUConnection_Result_Container insertCurrentConnectionDataToObject(Context context, long timestampMillis,
                                                                                    TUConnectivityState state) {
        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = TUTelephonyManager.getInstance().getTelephonyManager();
        } catch (TUTelephonyManagerException e) {
            // no telephony: mobile fields stay at their defaults
        }
        String notPerformed = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        int notPerformedCode = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        boolean mobile = TUUtilityFunctions.isMobileConnectionType(state);
        boolean wifi = TUUtilityFunctions.isWifiConnectionType(state);

        int tech = TUConnectionTechnology.UNKNOWN.getRepNumber();
        String serviceProvider = notPerformed;
        String mcc = notPerformed;
        String mnc = notPerformed;
        long cid = notPerformedCode;
        int lac = notPerformedCode, pci = notPerformedCode, rfcn = notPerformedCode, bsic = notPerformedCode,
                psc = notPerformedCode, bandwidth = notPerformedCode, cpid = notPerformedCode, cellType = notPerformedCode,
                cellConnectionStatus = notPerformedCode, nrBearer = notPerformedCode;
        String cellMcc = notPerformed, cellMnc = notPerformed, cellBands = notPerformed, plmnList = notPerformed;
        int mobileDataAllowed = notPerformedCode;
        String mobileDataReasons = notPerformed;
        if (mobile && telephonyManager != null) {
            TUConnectionTechnology technology = TUConnectionInformation.getMobileTechnology(
                    TUConnectionInformation.getNetworkType(context, telephonyManager));
            tech = technology.getRepNumber();
            boolean location = TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(context, true);
            TU_SIM_Config sim = TUConfiguration.getDataSIM(context);
            String[] mccMnc = TUConnectionInformation.getCurrentMCCandMNC(telephonyManager, location, technology,
                    TUConfiguration.isMultiSimActive(context), sim);
            mcc = mccMnc[0];
            mnc = mccMnc[1];
            serviceProvider = TUConnectionInformation.getCurrentServiceProvider(telephonyManager);
            List<android.telephony.CellInfo> cells = location ? TUConnectionInformation.getAllCellInfo(context, telephonyManager) : null;
            TU_Cell_Tower tower = TUConnectionInformation.getCellTowerInfo(cells, telephonyManager,
                    TUConnectionInformation.getServiceStateData(context), location, mcc, mnc, technology, sim.getSlotID(),
                    TUConfiguration.getSlotCount(context));
            cid = tower.getCID();
            lac = tower.getLAC();
            pci = tower.getPCI();
            rfcn = tower.getRFCN();
            bsic = tower.getBSIC();
            psc = tower.getPSC();
            bandwidth = tower.getBandwidth();
            cpid = tower.getCPID();
            cellMcc = tower.getMCC_CELL();
            cellMnc = tower.getMNC_CELL();
            cellType = tower.getCellType() == null ? notPerformedCode : tower.getCellType().getValue();
            cellBands = tower.getCellBands();
            plmnList = tower.getPlmnList();
            cellConnectionStatus = tower.getCellConnectionStatus();
            nrBearer = tower.getNrBearer();
            mobileDataAllowed = TUConnectionInformation.getMobileDataAllowed(context, telephonyManager);
            mobileDataReasons = TUConnectionInformation.getMobileDataDisabledReasons(context, telephonyManager);
        }

        String bssid = notPerformed, ssid = notPerformed, wifiProvider = notPerformed;
        int wifiFrequency = notPerformedCode, wifiChannelWidth = notPerformedCode, wifiStandard = notPerformedCode,
                wifiSecurity = notPerformedCode;
        if (wifi) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                List<ScanResult> scanResults = null;
                try {
                    scanResults = wifiManager.getScanResults();
                } catch (SecurityException e) {
                    // scan results need the location permission
                }
                bssid = TUConnectionInformation.getDeviceBssid(context, wifiInfo);
                ssid = TUConnectionInformation.getDeviceSsid(context, wifiInfo);
                wifiFrequency = TUConnectionInformation.getCurrentConnectedWifiFrequency(context, wifiInfo, scanResults);
                wifiChannelWidth = TUConnectionInformation.getWifiChannelWidth(context, scanResults, false, bssid);
                wifiStandard = TUConnectionInformation.getWifiStandard(context, wifiInfo);
                wifiSecurity = TUConnectionInformation.getWifiSecurityType(wifiInfo);
                wifiProvider = TUConnectionInformation.getWifiProvisionerName(context, wifiInfo);
            }
        }
        int timeZone = TimeZone.getDefault().getOffset(timestampMillis) / 60000;
        return new TUConnection_Result_Container(state, tech, serviceProvider, timestampMillis, cid, lac, bssid, ssid, 0L, 0L,
                mcc, mnc, timeZone, pci, rfcn, wifiFrequency, bsic, psc, bandwidth, cpid, cellMcc, cellMnc, cellType,
                wifiChannelWidth, TUConnectionInformation.getNetworkMeterednessStatus(context, state), cellBands, plmnList,
                wifiStandard, TUConnectionInformation.getEquivalentHomePlmns(context), wifiProvider,
                TUConnectionInformation.getNetworkCapabilities(context, state), mobileDataAllowed, mobileDataReasons,
                wifiSecurity, cellConnectionStatus, nrBearer, TUConnectionInformation.getNetworkConnectionType(context),
                TUConnectionInformation.getPreferredNetworkMode(context));
    }

    /** The extras TNAT_SDK_Helper.getResultContainerFromBundle reads. */
    private static Bundle toBundle(TUConnection_Result_Container c) {
        Bundle b = new Bundle();
        b.putInt(TUSDKCallbacks.getConnectivityChangedType_Extra(), c.getCONN_TYPE().getRepNumber());
        b.putInt(TUSDKCallbacks.getTechExtra(), c.getTECH());
        b.putString(TUSDKCallbacks.getServiceProviderExtra(), c.getSP());
        b.putLong(TUSDKCallbacks.getConnectivityChangedTime_Extra(), c.getSCTS());
        b.putLong(TUSDKCallbacks.getCidExtra(), c.getCID());
        b.putInt(TUSDKCallbacks.getLacExtra(), c.getLAC());
        b.putString(TUSDKCallbacks.getBssidExtra(), c.getBSSID());
        b.putString(TUSDKCallbacks.getSsidExtra(), c.getSSID());
        b.putLong(TUSDKCallbacks.getDhcpResponseTimeExtra(), c.getDhcpResponseTime());
        b.putLong(TUSDKCallbacks.getAuthTimeExtra(), c.getAuthTime());
        b.putString(TUSDKCallbacks.getMccExtra(), c.getMCC());
        b.putString(TUSDKCallbacks.getMncExtra(), c.getMNC());
        b.putInt(TUSDKCallbacks.getTzoneExtra(), c.getTimeZone());
        b.putInt(TUSDKCallbacks.getPciExtra(), c.getPCI());
        b.putInt(TUSDKCallbacks.getMobileChannelExtra(), c.getMobileChannel());
        b.putInt(TUSDKCallbacks.getWifiFreqExtra(), c.getWifiFrequency());
        b.putInt(TUSDKCallbacks.getBsicExtra(), c.getBSIC());
        b.putInt(TUSDKCallbacks.getPSCExtra(), c.getPSC());
        b.putInt(TUSDKCallbacks.getBandwidthExtra(), c.getBANDWIDTH());
        b.putInt(TUSDKCallbacks.getCPID(), c.getCPID());
        b.putString(TUSDKCallbacks.getMccCell(), c.getCellMCC());
        b.putString(TUSDKCallbacks.getMncCell(), c.getCellMNC());
        b.putInt(TUSDKCallbacks.getCellType(), c.getCellType());
        b.putInt(TUSDKCallbacks.getWifiChannelWidth(), c.getWifiChannelWidth());
        b.putInt(TUSDKCallbacks.getMeterednessExtra(), c.getMeteredness());
        b.putString(TUSDKCallbacks.getCellBands(), c.getCellBands());
        b.putString(TUSDKCallbacks.getPlmnList(), c.getPlmnList());
        b.putInt(TUSDKCallbacks.getWifiStandard(), c.getWifiStandard());
        b.putString(TUSDKCallbacks.getEqHomePlmnList(), c.getEqHomePlmns());
        b.putString(TUSDKCallbacks.getWifiServiceProvider(), c.getWifiServiceProvider());
        b.putString(TUSDKCallbacks.getNetworkCapabilities(), c.getNetworkCapabilities());
        b.putInt(TUSDKCallbacks.getMobileDataAllowed(), c.getMobileDataAllowed());
        b.putString(TUSDKCallbacks.getMobileDataEnableReasons(), c.getMobileDataEnableReasons());
        b.putInt(TUSDKCallbacks.getWifiSecurityType(), c.getWifiSecurityType());
        b.putInt(TUSDKCallbacks.getCellConnectionStatus(), c.getCellConnectionStatus());
        b.putInt(TUSDKCallbacks.getNrBearer(), c.getNRBearer());
        b.putString(TUSDKCallbacks.getNetworkConnectionType(), c.getNetworkConnectionType());
        b.putInt(TUSDKCallbacks.getPreferredNetworkType(), c.getPreferredNetworkType());
        return b;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
