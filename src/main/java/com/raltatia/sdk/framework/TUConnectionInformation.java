/*
 * Collects the device's connection state for the SDK: the serving cell tower, visible neighbour
 * cells, mobile and Wi-Fi signal strength, operator codes and names, and a set of network and SIM
 * settings. Every method is static. Each one reads ConnectivityManager, TelephonyManager, WifiInfo
 * or the TUTelephonyManager wrapper, and falls back to the shared error or test-not-performed
 * codes of T_StaticDefaultValues when a permission, platform level or reading is missing. Tower
 * identification runs getCurrentMCCandMNC and then getCellTowerInfo, which tries the service-state
 * identity, then the cell info list, then the legacy cell location. Signal reading runs
 * getSignalStrength, which dispatches to the single- or multi-SIM reader; both end in
 * setMobileSignalStrength and its populate helpers.
 */
package com.raltatia.sdk.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ClosedSubscriberGroupInfo;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;

import com.raltatia.sdk.framework.TUEnums.CELL_CONNECTION_STATUS;
import com.raltatia.sdk.framework.TUEnums.DATA_CONNECTION_ALLOWED;
import com.raltatia.sdk.framework.TUEnums.DATA_DISABLED_REASON;
import com.raltatia.sdk.framework.TUEnums.MOBILE_DATA_SETTING;
import com.raltatia.sdk.framework.TUEnums.NETWORK_CLASS;
import com.raltatia.sdk.framework.TUEnums.NETWORK_CONNECTION_TYPE;
import com.raltatia.sdk.framework.TUEnums.NR_BEARER;
import com.raltatia.sdk.framework.TUEnums.PREFERRED_NETWORK_MODE;
import com.raltatia.sdk.framework.TUEnums.WIFI_CHANNEL_WIDTH;
import com.raltatia.sdk.framework.TUEnums.WIFI_STANDARD;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// Internal connection information helpers used by the SDK; not part of the public API.
class TUConnectionInformation {

    private final static String TAG = "TUConnectionInformation";

    /**
     * Maximum age of a SignalStrength reading. setMobileSignalStrength compares the reading's
     * timestamp with SystemClock.elapsedRealtime and drops any reading more than 60000 ms older
     * than now.
     */
    private final static int SIGNAL_RECENCY_THRESHOLD = 60000; // in milliseconds
    /**
     * Sentinel that getCellSignal rejects alongside Integer.MAX_VALUE. Either value yields the
     * error code instead of a measurement.
     */
    private final static int SIGNAL_MAX_VALUE = 268435455;

    /**
     * Holds no state; callers reach everything through the static methods.
     */
    public TUConnectionInformation() {}

    /**
     * Decides whether the current serving cell and network state still match a stored snapshot
     * passed in as strings. It rebuilds the tower through the same steps a fresh capture uses:
     * network type, MCC/MNC, cell info, service state, getCellTowerInfo and mobileTechSanityCheck.
     * It then turns each field into a string with String.valueOf and compares them one by one,
     * returning false on any difference. A stored snapshot whose test-not-performed field is not
     * the default test-not-performed string also yields false.
     */
    @SuppressLint("MissingPermission")
    public static boolean checkIfOnSameCellTower(Context context, TUConnectivityState lastConnState, String oldCID, String oldLAC,
                                                 String oldTech, String oldPCI, String oldPSC, String oldCPID, String oldBSIC, String oldRFCN, String oldBandwidth, String oldTestNotPerformed, String oldMeteredStatus)
    {
        boolean isOnSameCellTower = true;

        // Cell info and service state are read only with advanced location permission. Without it,
        // getCellTowerInfo returns a tower holding only the MCC, MNC and technology given to its
        // constructor.
        boolean hasAdvancedLocationPermission = TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(context, true);

        TelephonyManager manager;
        try {
            manager = TUTelephonyManager.getInstance().getTelephonyManager();
        }
        catch (TUTelephonyManagerException e) {
            // Without a TelephonyManager nothing can be compared, so the method reports the same
            // tower rather than a change.
            return isOnSameCellTower;
        }

        int netType = getNetworkType(context, manager);
        // On multi-SIM devices below API 24 the value from getNetworkType is replaced. The subtype
        // of the active mobile network is used instead, and when there is no active mobile network
        // the data SIM's own type is queried through getNetworkTechnologyForDualSIM.
        boolean isMultiSim = TUConfiguration.getSlotCount(context) > 1;
        if(isMultiSim && Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            TU_SIM_Config dataSIM = TUConfiguration.getDataSIM(context);

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager also reports no change instead of failing.
            if (connectivityManager == null)
                return true;
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE)
                netType = info.getSubtype();
            else
                netType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
            if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                netType = getNetworkTechnologyForDualSIM(manager, dataSIM);
            }
        }
        TUConnectionTechnology connTech = getMobileTechnology( netType);
        List<CellInfo> cellInfoList = null;
        // A multi-SIM device passes the data SIM config so the codes can be read per slot. A
        // single-SIM device passes null, which getCurrentMCCandMNC only dereferences on its
        // multi-SIM branch.
        String[] simMCCandMNC = getCurrentMCCandMNC(manager, hasAdvancedLocationPermission, connTech, isMultiSim, isMultiSim ? TUConfiguration.getDataSIM(context) :null);
        TUServiceState serviceStateData = null;
        if (hasAdvancedLocationPermission) {
            cellInfoList = TUConnectionInformation.getAllCellInfo(context, manager);
            serviceStateData = TUConnectionInformation.getServiceStateData(context);
        }
        // Slot ID and slot count let findRegisteredCellForDS choose the data SIM's cell when
        // several SIMs report registered cells. A single-SIM device is treated as slot 0 of 1.
        TU_Cell_Tower tower = getCellTowerInfo(cellInfoList, manager, serviceStateData, hasAdvancedLocationPermission, simMCCandMNC[0], simMCCandMNC[1], getMobileTechnology( netType), isMultiSim? TUConfiguration.getDataSIM(context).getSlotID() : 0, isMultiSim? TUConfiguration.getSlotCount(context) : 1);
        // The stored technology is the sanity-checked one. A technology that disagrees with the
        // cell type therefore compares as UNKNOWN, and NR on an LTE cell compares as FIVEG_LTE, so
        // the caller must store values produced the same way.
        int techSanityCheck = mobileTechSanityCheck(tower.getCellType(), getMobileTechnology( netType).getRepNumber());


        String newCID = String.valueOf(tower.getCID());
        String newLAC = String.valueOf(tower.getLAC());
        String newPCI = String.valueOf(tower.getPCI());
        String newPSC = String.valueOf(tower.getPSC());
        String newCPID = String.valueOf(tower.getCPID());
        String newBSIC = String.valueOf(tower.getBSIC());
        String newRFCN = String.valueOf(tower.getRFCN());
        String newBandwidth = String.valueOf(tower.getBandwidth());
        String newTech = String.valueOf(techSanityCheck);
        // Meteredness belongs to the snapshot, so a switch between a metered and an unmetered
        // network also counts as leaving the tower.
        String newMeteredStatus = String.valueOf(getNetworkMeterednessStatus(context, lastConnState));

        // All comparisons are plain string equality, so the stored values must come from
        // String.valueOf on the same tower fields. For example a stored CID "123" against a
        // current CID of 124 yields false, and any single differing field is enough.
        if (!oldCID.equals(newCID) ||
                !oldTech.equals(newTech) ||
                !oldTestNotPerformed.equals(T_StaticDefaultValues.getDefaultTestNotPerformedCodeString()) ||
                !oldRFCN.equals(newRFCN) ||
                !oldPCI.equals(newPCI) ||
                !oldPSC.equals(newPSC) ||
                !oldLAC.equals(newLAC) ||
                !oldCPID.equals(newCPID) ||
                !oldBandwidth.equals(newBandwidth) ||
                !oldBSIC.equals(newBSIC) ||
                !oldMeteredStatus.equals(newMeteredStatus))
        {
            isOnSameCellTower = false;
        }

        return isOnSameCellTower;
    }

    /**
     * Serialises the information elements of one Wi-Fi scan result into the SDK's array-of-arrays
     * string. Each entry holds the element ID, the extension ID and the payload encoded as Base64.
     * Elements are collected only on API 30+ and when the configuration enables them; otherwise
     * the default empty-array string is returned. The configured element count and byte limit cap
     * the output, and a value below 1 for either one means no cap.
     */
    public static String extractInformationElements(ScanResult scanResult) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && TNAT_INTERNAL_Globals.getConfiguration().enableCollectingInformationElements) {
            List<TNAT_DBTABLE_WifiVisibility.TUScanResultInfoElement> elementList = new ArrayList<>();
            int elementCount = scanResult.getInformationElements().size();
            int elementCountLimit = TNAT_INTERNAL_Globals.getConfiguration().informationElementsCount;
            // Example: with 12 elements and a limit of 5, only the first 5 are read; a limit of 0
            // or of 20 keeps all 12.
            if (elementCountLimit > 0 && elementCountLimit < elementCount) {
                elementCount = elementCountLimit;
            }
            int byteLimit = TNAT_INTERNAL_Globals.getConfiguration().informationElementsByteLimit;
            if (byteLimit < 1) {
                byteLimit = Integer.MAX_VALUE;
            }
            for (int i = 0; i < elementCount; i++) {
                ScanResult.InformationElement element = scanResult.getInformationElements().get(i);
                try {
                    // The payload copy is truncated to the byte limit. For example a 40-byte
                    // element with a limit of 16 keeps its first 16 bytes, while a limit below 1
                    // keeps all 40.
                    byte[] elementBytes = new byte[Math.min(byteLimit, element.getBytes().remaining())];
                    element.getBytes().get(elementBytes);
                    elementList.add(new TNAT_DBTABLE_WifiVisibility.TUScanResultInfoElement(element.getId(),
                            element.getIdExt(), Base64.encodeToString(elementBytes, Base64.DEFAULT).trim()));
                } catch (Exception e) {
                    TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Exception decoding information element bytes " + e.getMessage(), e);
                }
            }
            // The list is turned into the nested-array string format by TUUtilityFunctions,
            // keeping element order.
            return TUUtilityFunctions.getArrayOfArraysAsString(elementList);
        }
        return T_StaticDefaultValues.getDefaultEmptyArrayString();
    }

    /**
     * Reads one int-valued signal getter by name through reflection. The source is either a whole
     * SignalStrength, when mobSig is null, or an LTE cell signal object, or on API 29+ a TD-SCDMA
     * one. Any other object type, a name that is not found, a sentinel result or an exception
     * gives the default error code. Callers use it for getters such as getLteRsrp or getRssi,
     * which are looked up by name rather than called directly.
     */
    public static int getCellSignal(SignalStrength cellConnSig, Object mobSig, String method)
    {
        int dbm = T_StaticDefaultValues.getDefaultErrorCode();
        try {

            Method[] methods = null;
            // The class whose public methods are searched depends on the arguments: mobSig takes
            // priority over cellConnSig, and with both null the error code is returned at once.
            if (mobSig == null && cellConnSig != null)
                methods = SignalStrength.class.getMethods();
            else if (mobSig == null)
                return dbm;
            else if (mobSig instanceof CellSignalStrengthLte)
                methods = CellSignalStrengthLte.class.getMethods();
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mobSig instanceof CellSignalStrengthTdscdma)
                methods = CellSignalStrengthTdscdma.class.getMethods();
            else
                return dbm;
            // The first public method whose name matches exactly is invoked with no arguments. A
            // matching getter that needs parameters throws, and the catch leaves the error code.
            for (Method m : methods) {
                if (m.getName().equals(method)) {
                    int bars;
                    dbm = T_StaticDefaultValues.getDefaultErrorCode();
                    if (mobSig == null && cellConnSig != null){
                        // The result is cast to int, so a getter returning another type also
                        // throws and ends in the logged catch.
                        bars = (int) m.invoke(cellConnSig);
                    }else if (mobSig != null){
                        bars = (int) m.invoke(mobSig);
                    }else {
                        break;
                    }
                    if (bars == Integer.MAX_VALUE || bars == SIGNAL_MAX_VALUE)//if invalid value is returned for any of the standard getters, the error value is returned
                        return dbm;
                    dbm = bars;

                    break;
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Get Cell Signal failed: " + e.getMessage(), e);
        }

        return dbm;
    }

    /**
     * returns the number of cells in the given cell info list
     * @return number of cells
     */
    public static int getCellCount(Context context, List<CellInfo> cellInfos, boolean isOperationAllowed)
    {
        // A caller that may not collect cell data gets the test-not-performed code, kept apart
        // from a null list, which gives the error code. An empty list gives 0.
        if(!isOperationAllowed)
            return T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        int count = T_StaticDefaultValues.getDefaultErrorCode();
        try {
            if (cellInfos != null) {
                count = cellInfos.size();
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Ex retrieving cell info", e);
        }

        return count;
    }
    /**
     * Maps the telephony call state into the SDK's codes: 3 for idle, 1 for ringing, 2 for
     * off-hook, and 0 for any other value. A thrown exception, or a missing phone permission for
     * an app targeting above API 30, also gives 0. The state itself is read through
     * TUTelephonyManager.
     */
    public static int getCallState(final Context context) {
        int callState = 0;
        // The permission gate uses the target SDK of the SDK's global context, not of the context
        // argument. Apps targeting API 30 or lower skip the check entirely.
        final int targetSdkVersion = TUUtilityFunctions.getTargetSdkVersion(TNAT_INTERNAL_Globals.getContext());
        if( targetSdkVersion > Build.VERSION_CODES.R) {
            if (!TUUtilityFunctions.checkPhonePermissionAvailability(context)) {
                return 0;
            }
        }
        try {
            switch (TUTelephonyManager.getInstance().getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE:
                    callState = 3;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    callState = 1;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callState = 2;
                    break;
                default:
                    callState = 0;
                    break;
            }
        }
        catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG, "Error in getCallState method.", e);
        }

        return callState;
    }

    /**
     * Builds a string array of the DNS servers of the network currently carrying traffic, with
     * each address passed through anonymizePrivateIPRange. Below API 21 the servers come from the
     * numbered DNS phone properties; from API 21 they come from the link properties of the first
     * network matching connState. A failure or an empty server list leaves the default empty-array
     * string.
     */
    public static String getDNSList(Context context, TUConnectivityState connState) {
        String dnsString = T_StaticDefaultValues.getDefaultEmptyArrayString();

        try {

            List<InetAddress> dnsServers = null;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dnsServers = new ArrayList<>();
                // Properties 1 to 4 are read in order, and the loop stops at the first empty one.
                // With entries 1 and 2 set and 3 empty, entry 4 is never read and the result holds
                // two servers.
                for (int i = 1; i <= 4 ; i++) {
                    String dns = TUPhoneProperty.getDNSProperty(i);
                    if (dns != null && dns.length() != 0)
                        dnsServers.add(InetAddress.getByName(dns));
                    else
                        break;
                }
            } else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if( cm == null )
                    return dnsString;
                Network[] networks = cm.getAllNetworks();
                if( networks == null )
                    return dnsString;
                // Only the first network that has internet capability and the transport matching
                // connState is used. If that network has no LinkProperties, the loop moves on to
                // the next network.
                for( Network network : networks ) {
                    NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                    if( nc != null && isActiveNetworkWithConnectionToInternet(nc, connState) ) {
                        LinkProperties lp = cm.getLinkProperties(network);
                        if( lp != null ) {
                            dnsServers = lp.getDnsServers();
                            break;
                        }
                    }
                }
            }

            if ( dnsServers != null && !dnsServers.isEmpty()) {
                List<String> dnsArrayList = new ArrayList<>();

                for (InetAddress address : dnsServers) {
                    // Every address goes through the anonymizer before it is stored, and the
                    // server order is kept.
                    dnsArrayList.add(TUUtilityFunctions.anonymizePrivateIPRange(address));
                }

                dnsString = TUUtilityFunctions.getListAsArrayString(dnsArrayList);
            }

        }
        catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Error accessing CM." + e.getMessage(), e);
        }

        return dnsString;
    }

    /**
     * True when the network has internet capability and its transport matches the connectivity
     * state: cellular for mobile states, Wi-Fi for Wi-Fi states. For a state that
     * TUUtilityFunctions treats as neither type, no network matches, so callers that scan networks
     * find nothing.
     */
    private static boolean isActiveNetworkWithConnectionToInternet(final NetworkCapabilities nc,
                                                                   final TUConnectivityState connState) {
        @SuppressLint("NewApi") boolean internetFrstActiveNetwork =
                (TUUtilityFunctions.isMobileConnectionType(connState) &&
                        nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) &&
                        nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (internetFrstActiveNetwork) {
            return true;
        }
        @SuppressLint("NewApi") boolean internetWiFiActiveNetwork =
                (TUUtilityFunctions.isWifiConnectionType(connState) &&
                        nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) &&
                        nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        return internetWiFiActiveNetwork;
    }

    /**
     * Returns the GSM bit error rate. On API 29+ it is read from the CellSignalStrengthGsm when
     * one is given; otherwise it comes from the legacy SignalStrength getter. A value rejected by
     * isGsmBerValid, or a null SignalStrength on the legacy path, gives the error code.
     */
    private static int getGsmBER(SignalStrength cellSignalStrength, CellSignalStrengthGsm cellSignalStrengthGsm) {
        int toReturn = T_StaticDefaultValues.getDefaultErrorCode();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && cellSignalStrengthGsm != null) {
            int gsmber = cellSignalStrengthGsm.getBitErrorRate();

            if (isGsmBerValid(gsmber)) {
                toReturn = gsmber;
            }

            return toReturn;
        } else {
            if (cellSignalStrength == null) {
                return toReturn;
            }
            int gsmber = cellSignalStrength.getGsmBitErrorRate();

            if (isGsmBerValid(gsmber)) {
                toReturn = gsmber;
            }
            return toReturn;
        }
    }

    /**
     * Accepts bit error rates from 0 to 7 and the value 99. For example 3 and 99 pass, while 8 and
     * -1 fail.
     */
    public static boolean isGsmBerValid(int gsmber) {
        return (gsmber >= 0 && gsmber <= 7) || gsmber == 99;

    }

    /**
     * Fills a TUSignalStrength for the current connection. On Wi-Fi it reads RSSI and link speeds
     * from WifiInfo. On mobile it dispatches to the multi-SIM or single-SIM reader, but only when
     * cell ID and LAC are known. Each reading is then range-checked, and an out-of-range value
     * becomes the error code. The catch keeps whatever was filled before an exception.
     */
    public static TUSignalStrength getSignalStrength(Context context, TUConnectivityState connectionStatus, TUConnectionTechnology connectionTech, TelephonyManager mgr, List<CellInfo> cellInfoListAll, TUServiceState serviceStateData, long spCellId, long cellId, int lac) {
        //this method is used for connectivity + mobile
        TUSignalStrength tuSignalStrength = new TUSignalStrength();
        // These states have no radio reading, so the defaults of a fresh TUSignalStrength are
        // returned unchanged.
        if (connectionStatus == TUConnectivityState.NONE || connectionStatus == TUConnectivityState.UNKNOWN || connectionStatus == TUConnectivityState.ETHERNET)
            return tuSignalStrength;

        try {

            if (TUUtilityFunctions.isWifiConnectionType(connectionStatus)) {

                // Without Wi-Fi state permission the fields keep their constructor defaults rather
                // than error codes.
                if (!TUUtilityFunctions.hasWifiStatePermission()) return tuSignalStrength;

                // The fields are preset to the error code so that an early exit below, such as the
                // active network not actually being Wi-Fi, reports an error rather than a default.
                int strength = T_StaticDefaultValues.getDefaultErrorCode();
                tuSignalStrength.setRssi(strength);
                tuSignalStrength.setRxLinkSpeed(T_StaticDefaultValues.getDefaultErrorCode());
                tuSignalStrength.setTxLinkSpeed(T_StaticDefaultValues.getDefaultErrorCode());

                TUWifiManager wifiMgr = TUWifiManager.getInstance(context.getApplicationContext());
                if (wifiMgr != null && wifiMgr.hasWifiManager() && isOnWifi(context, false)) {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    if (wifiInfo != null) {
                        // API 29+ reports separate transmit and receive speeds. Older levels have
                        // only getLinkSpeed, which is stored as the transmit speed while the
                        // receive speed keeps the error code.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

                            tuSignalStrength.setTxLinkSpeed(wifiInfo.getTxLinkSpeedMbps());
                            tuSignalStrength.setRxLinkSpeed(wifiInfo.getRxLinkSpeedMbps());
                        } else {
                            tuSignalStrength.setTxLinkSpeed(wifiInfo.getLinkSpeed());
                        }
                        tuSignalStrength.setRssi(wifiInfo.getRssi());
                    }
                    // Negative link speeds and RSSI at or below -127 dBm are treated as unusable.
                    // The receive check leaves a test-not-performed value alone, so only real
                    // negative readings become errors.
                    if (tuSignalStrength.getTxLinkSpeed() < 0) {
                        tuSignalStrength.setTxLinkSpeed(T_StaticDefaultValues.getDefaultErrorCode());
                    }
                    if (!(tuSignalStrength.getRxLinkSpeed() == T_StaticDefaultValues.getDefaultTestNotPerformedCode()) && tuSignalStrength.getRxLinkSpeed() < 0) {
                        tuSignalStrength.setRxLinkSpeed(T_StaticDefaultValues.getDefaultErrorCode());
                    }
                    if (tuSignalStrength.getRssi() <= -127) {
                        tuSignalStrength.setRssi(T_StaticDefaultValues.getDefaultErrorCode());
                    }
                }
            } else {
                // Mobile signal is read only when the serving cell ID and LAC are not the error
                // code, because the readers match cell info entries against them.
                if (cellId != T_StaticDefaultValues.getDefaultErrorCode() && lac != T_StaticDefaultValues.getDefaultErrorCode()) {

                    if (mgr != null) {
                        // Both readers preset RSSI to the error code. They fill values only when
                        // the current network technology matches connectionTech, or when
                        // connectionTech is FIVEG_LTE or FIVEG_UNKNOWN.
                        if (TUConfiguration.isMultiSimActive(context)){
                            setMobileRssiForDualSIM(context, tuSignalStrength, mgr, cellInfoListAll, connectionTech, serviceStateData, cellId, lac, spCellId);
                        }
                        else{
                            setMobileSignalForSingleSIM(context, tuSignalStrength, mgr, cellInfoListAll, connectionTech, serviceStateData, spCellId, cellId, lac);
                        }
                    }

                    // Each check below skips a field that still holds the test-not-performed code,
                    // so a metric the reader never set is not turned into an error. Level must lie
                    // between 0 and 4: a level of 4 is kept, while 5 or -3 becomes the error code.
                    if (tuSignalStrength.getAsu() != T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {
                        if (!TUSignalStrength.isValidAsu(tuSignalStrength.getAsu())) {
                            tuSignalStrength.setAsu(T_StaticDefaultValues.getDefaultErrorCode());
                        }
                    }
                    if (tuSignalStrength.getLevel() != T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {
                        if (tuSignalStrength.getLevel() < 0 || tuSignalStrength.getLevel() > 4) {
                            tuSignalStrength.setLevel(T_StaticDefaultValues.getDefaultErrorCode());
                        }
                    }

                    // The LTE quality metrics are validated only when RSRP was set.
                    // populateLTESignalStrength writes RSRP, RSRQ, RSSNR and CQI together.
                    if( tuSignalStrength.getRsrp() != T_StaticDefaultValues.getDefaultTestNotPerformedCode() ) {
                        if (!TUSignalStrength.isValidRsrp(tuSignalStrength.getRsrp())) {
                            tuSignalStrength.setRsrp(T_StaticDefaultValues.getDefaultErrorCode());
                        }
                        if (!TUSignalStrength.isValidRsrq(tuSignalStrength.getRsrq())) {
                            tuSignalStrength.setRsrq(T_StaticDefaultValues.getDefaultErrorCode());
                        }
                        if (!TUSignalStrength.isValidRssnr(tuSignalStrength.getRssnr())) {
                            tuSignalStrength.setRssnr(T_StaticDefaultValues.getDefaultErrorCode());
                        }
                        if (!TUSignalStrength.isValidCqi(tuSignalStrength.getCqi())) {
                            tuSignalStrength.setCqi(T_StaticDefaultValues.getDefaultErrorCode());
                        }
                    }
                }
            }
            // RSSI is checked last for both Wi-Fi and mobile. A Wi-Fi RSSI that passed the -127
            // check can still become the error code here if isValidDbm rejects it.
            if( tuSignalStrength.getRssi() != T_StaticDefaultValues.getDefaultTestNotPerformedCode() ) {
                if (!TUSignalStrength.isValidDbm(tuSignalStrength.getRssi())) {
                    tuSignalStrength.setRssi(T_StaticDefaultValues.getDefaultErrorCode());
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Exception while getting RSSI.", e);
        }

        return tuSignalStrength;
    }

    /**
     * Wraps the current service state snapshot from TUTelephonyManager in a TUServiceState built
     * with the given context.
     */
    @SuppressLint("MissingPermission")
    public static TUServiceState getServiceStateData(final Context context) {

        TUServiceStateData serviceStateData = TUTelephonyManager.getInstance().getServiceStateData();

        TUServiceState result = new TUServiceState(serviceStateData, context);

        return result;
    }

    /**
     * Returns the full cell info list, or null when there is no manager or the call throws. When
     * both the platform and the app's target SDK are API 29+, the list comes from
     * TUFutureCellInfoTask; otherwise the direct TelephonyManager call is used.
     */
    @SuppressLint("MissingPermission")
    public static List<CellInfo> getAllCellInfo(Context context, TelephonyManager client) {
        if (client == null)
            return null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (TUUtilityFunctions.getTargetSdkVersion(context) >= Build.VERSION_CODES.Q)) {
                return TUFutureCellInfoTask.getAllCellInfo(client);
            } else {
                return client.getAllCellInfo();
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Ex thrown in get cell infos #1: " + e.getMessage(), e);
            return null;
        }
    }

    // This should only be called when advanced permission is allowed
    @SuppressLint("MissingPermission")
    public static TU_Cell_Tower getCellTowerInfo(List<CellInfo> cellInfoListAll, TelephonyManager mgr, TUServiceState serviceStateData, boolean hasAdvancedLocationPermission, String mcc, String mnc, TUConnectionTechnology connTech, int simSlot, int simCount) {

        // Builds the serving tower record for the given MCC, MNC and technology. With advanced
        // location permission it tries, in order: the cell identity from service state on API 30+,
        // the registered cells in the cell info list (with a separate picker for multi-SIM), a
        // zero-CID repair from the legacy cell location, and on 2G or below API 21 the legacy GSM
        // or CDMA cell location. Each stage returns as soon as it has enough. Without permission,
        // or with an error MCC or MNC, the tower keeps only what its constructor set.
        TU_Cell_Tower tuCellTower = new TU_Cell_Tower(mcc, mnc, connTech);

        if (hasAdvancedLocationPermission) {

            // Without a valid MCC and MNC the tower is returned as it is
            if (mcc.equals(T_StaticDefaultValues.getDefaultErrorCodeString()) || mnc.equals(T_StaticDefaultValues.getDefaultErrorCodeString())) {
                return tuCellTower;
            }

            // The network class from the technology decides which cell types may fill the tower.
            // UNKNOWN accepts every type, and 5G also accepts LTE cells.
            TUEnums.NETWORK_CLASS netClass = TUEnums.NETWORK_CLASS.getNetworkClassFromTechnology(connTech);


            // On API 30+ the serving cell identity from the network registration info is tried
            // before the list is scanned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && serviceStateData != null && serviceStateData.getNri() != null && serviceStateData.getNri().getCellIdentity() != null) {
                CellIdentity identity = serviceStateData.getNri().getCellIdentity();
                if (identity instanceof CellIdentityLte && (netClass == NETWORK_CLASS._4G || netClass == NETWORK_CLASS._5G || netClass == NETWORK_CLASS.UNKNOWN))
                {
                    setLTECell(tuCellTower, (CellIdentityLte) identity);
                } else if (identity instanceof CellIdentityWcdma && (netClass == NETWORK_CLASS._3G || netClass == NETWORK_CLASS.UNKNOWN)) {
                    setWCDMACell(tuCellTower, (CellIdentityWcdma) identity);
                } else if (identity instanceof CellIdentityGsm && (netClass == NETWORK_CLASS._2G || netClass == NETWORK_CLASS.UNKNOWN)) {
                    setGSMCell(tuCellTower, (CellIdentityGsm) identity);
                } else if (identity instanceof CellIdentityCdma && (netClass == NETWORK_CLASS.CDMA || netClass == NETWORK_CLASS.UNKNOWN)) {
                    setCDMACell(tuCellTower, (CellIdentityCdma) identity);
                } else if (identity instanceof CellIdentityTdscdma && (netClass == NETWORK_CLASS.TD_SCDMA || netClass == NETWORK_CLASS.UNKNOWN)) {
                    setTDSCDMACell(tuCellTower, (CellIdentityTdscdma) identity);
                } else if (identity instanceof CellIdentityNr && (netClass == NETWORK_CLASS._5G || netClass == NETWORK_CLASS.UNKNOWN)) {
                    setNRCell(tuCellTower, (CellIdentityNr) identity, serviceStateData);
                }
                // An identity with non-negative LAC and CID is accepted. On API 28+ the matching
                // cell info entry then refreshes the fields and adds the connection status. An
                // identity with a negative value falls through to the list scan.
                if (tuCellTower.getLAC() >= 0 && tuCellTower.getCID() >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setTowerFromCellInfoList(tuCellTower, cellInfoListAll, serviceStateData);
                    return tuCellTower;
                }
            }

            // Single SIM: the first registered cell of an accepted type fills the tower, and
            // secondary serving cells are skipped. On 5G an LTE entry does not stop the loop, so a
            // later registered NR cell can overwrite the tower.
            if (cellInfoListAll != null && cellInfoListAll.size() > 0) {
                if(simCount < 2)
                {
                    for (CellInfo cellInfo : cellInfoListAll) {
                        setCellConnectionStatus(tuCellTower, cellInfo);
                        if (cellInfo instanceof CellInfoLte && cellInfo.isRegistered()) {
                            if (netClass == NETWORK_CLASS._4G || netClass == NETWORK_CLASS._5G || netClass == NETWORK_CLASS.UNKNOWN) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && cellInfo.getCellConnectionStatus() == CellInfo.CONNECTION_SECONDARY_SERVING) {
                                    continue;
                                }
                                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                                setLTECell(tuCellTower, cellInfoLte.getCellIdentity());
                                // On 4G or UNKNOWN the first registered primary LTE cell ends the
                                // search. On 5G the search goes on so that a registered NR cell
                                // can replace the LTE values.
                                if (netClass != NETWORK_CLASS._5G) {
                                    break;
                                }
                                continue;
                            }
                        } else if (cellInfo instanceof CellInfoWcdma && cellInfo.isRegistered()) {
                            if (netClass == NETWORK_CLASS._3G || netClass == NETWORK_CLASS.UNKNOWN) {
                                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                                setWCDMACell(tuCellTower, cellInfoWcdma.getCellIdentity());
                                break;
                            }
                            continue;
                        } else if (cellInfo instanceof CellInfoGsm && cellInfo.isRegistered()) {
                            if (netClass == NETWORK_CLASS._2G || netClass == NETWORK_CLASS.UNKNOWN) {
                                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                                setGSMCell(tuCellTower, cellInfoGsm.getCellIdentity());
                                break;
                            }
                            continue;
                        } else if (cellInfo instanceof CellInfoCdma && cellInfo.isRegistered()) {
                            if (netClass == NETWORK_CLASS.CDMA || netClass == NETWORK_CLASS.UNKNOWN) {
                                CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                                setCDMACell(tuCellTower, cellInfoCdma.getCellIdentity());
                                break;
                            }
                            continue;
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && cellInfo instanceof CellInfoTdscdma && cellInfo.isRegistered()) {
                            if (netClass == NETWORK_CLASS.TD_SCDMA || netClass == NETWORK_CLASS.UNKNOWN) {
                                CellInfoTdscdma tdscdma = (CellInfoTdscdma) cellInfo;
                                setTDSCDMACell(tuCellTower, tdscdma.getCellIdentity());
                                break;
                            }
                            continue;
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && cellInfo instanceof CellInfoNr && cellInfo.isRegistered()) {
                            if ((netClass == NETWORK_CLASS._5G || netClass == NETWORK_CLASS.UNKNOWN) && cellInfo.getCellConnectionStatus() != CellInfo.CONNECTION_SECONDARY_SERVING) {
                                CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
                                // An NR entry with an unset NCI is ignored when an LTE cell is
                                // already recorded, which keeps the LTE tower.
                                if (isIncorrect5G(tuCellTower, (CellIdentityNr) cellInfoNr.getCellIdentity()))
                                    continue;
                                setNRCell(tuCellTower, (CellIdentityNr) cellInfoNr.getCellIdentity(), serviceStateData);
                                break;
                            }
                            continue;
                        }
                    }
                } else {
                    // With two or more SIMs, findRegisteredCellForDS collects every registered
                    // cell of the class and picks one by slot.
                    tuCellTower = findRegisteredCellForDS(cellInfoListAll, tuCellTower, netClass, simSlot, simCount ,serviceStateData);
                }

                // A non-empty list that yielded no LAC and no CID ends the search here. The legacy
                // fallbacks below therefore run only for a missing or empty list, or for partial
                // values.
                if (tuCellTower.getLAC() == T_StaticDefaultValues.getDefaultErrorCode() && tuCellTower.getCID() == T_StaticDefaultValues.getDefaultErrorCode()) {
                    return tuCellTower;
                }

            }

            // Fall-back in case the cell info list returns a valid LAC but a zero CID:
            // the CID is then taken from the TelephonyManager cell location if its LAC matches
            if (tuCellTower.getLAC() >= 0 && tuCellTower.getCID() == 0) {
                // When the GSM location's LAC differs from the tower's, its CID cannot be paired
                // with the tower, so the CID becomes the error code. A location of any other type
                // leaves the zero CID unchanged.
                try {
                    CellLocation cellLocation = mgr.getCellLocation();
                    if (cellLocation instanceof GsmCellLocation) {
                        if(((GsmCellLocation) cellLocation).getLac() == tuCellTower.getLAC()){
                            tuCellTower.setCID(((GsmCellLocation) cellLocation).getCid());
                        }else {
                            tuCellTower.setCID(T_StaticDefaultValues.getDefaultErrorCode());
                        }
                    }
                } catch (Exception e) {
                    TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "TelephonyManager.getCellLocation failure: " + e.getMessage(), e);
                    tuCellTower.setCID(T_StaticDefaultValues.getDefaultErrorCode());
                }

                return tuCellTower;
            }

            // CM logic should not execute if multiple sims is available
            if (simCount > 1) {
                return tuCellTower;
            }

            // Here the fall back CM methods are executed
            NETWORK_CLASS networkClass = NETWORK_CLASS.getNetworkClassFromTechnology(connTech);
            // The legacy cell location is consulted below API 21 or on 2G, and only when the list
            // was missing or LAC or CID is still the error code.
            if ( (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || networkClass == NETWORK_CLASS._2G) && (cellInfoListAll == null || tuCellTower.getLAC() == T_StaticDefaultValues.getDefaultErrorCode() || tuCellTower.getCID() == T_StaticDefaultValues.getDefaultErrorCode())) {
                try {

                    // A negative MNC resets both operator codes of the tower to the error code
                    // before the legacy location overwrites LAC and CID.
                    if (Integer.parseInt(tuCellTower.getMNC_CELL()) < 0) {
                        tuCellTower.setMCC_CELL(T_StaticDefaultValues.getDefaultErrorCodeString());
                        tuCellTower.setMNC_CELL(T_StaticDefaultValues.getDefaultErrorCodeString(), NETWORK_CLASS._2G);
                    }

                    CellLocation cellLocation = mgr.getCellLocation();
                    if (cellLocation instanceof GsmCellLocation) {
                        tuCellTower.setLAC(((GsmCellLocation) cellLocation).getLac());
                        tuCellTower.setCID(((GsmCellLocation) cellLocation).getCid());
                        // The legacy GSM location carries no PCI, so on 4G the PCI is set to the
                        // error code; on 3G its PSC is copied. The cell type is then set to
                        // UNKNOWN rather than a specific class.
                        if (netClass == NETWORK_CLASS._4G)
                            tuCellTower.setPCI(T_StaticDefaultValues.getDefaultErrorCode());
                        else if (netClass == NETWORK_CLASS._3G)
                            tuCellTower.setPSC(((GsmCellLocation) cellLocation).getPsc());
                        tuCellTower.setCellType(NETWORK_CLASS.UNKNOWN);
                    } else if (cellLocation instanceof CdmaCellLocation) {
                        // For CDMA the network ID fills the LAC and the base station ID fills the
                        // CID, the same mapping as setCDMACell.
                        tuCellTower.setLAC(((CdmaCellLocation) cellLocation).getNetworkId());
                        tuCellTower.setCID(((CdmaCellLocation) cellLocation).getBaseStationId());
                        tuCellTower.setCellType(NETWORK_CLASS.CDMA);
                    }
                } catch (Exception e) {
                    TULog.utilitiesLog(TUBaseLogCode.INFO.high, TAG, "TelephonyManager.getCellLocation failure: " + e.getMessage(), e);
                }

                // An MCC equal to the test-not-performed code together with a non-negative MNC is
                // the CDMA form produced by getCurrentMCCandMNC, so the cell type is forced to
                // CDMA.
                if (Integer.parseInt(mcc) == T_StaticDefaultValues.getDefaultTestNotPerformedCode() && Integer.parseInt(mnc) >= 0) {

                    if (tuCellTower.getCellType() != NETWORK_CLASS.CDMA)
                        tuCellTower.setCellType(NETWORK_CLASS.CDMA);
                }
            }
        }

        return tuCellTower;
    }
    // Rejects an NR cell reported with an unset NCI while the tower is on LTE
    private static boolean isIncorrect5G(TU_Cell_Tower tuCellTower, CellIdentityNr identity) {
        // The NCI is compared with Integer.MAX_VALUE. Any other NCI, or a tower not yet typed as
        // 4G, lets the NR cell through.
        if (tuCellTower.getCellType() == NETWORK_CLASS._4G && identity.getNci() == Integer.MAX_VALUE) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Incorrect 5G SA detected", null);
            return true;
        }
        return false;
    }

    /**
     * Copies an LTE cell identity into the tower: operator codes, TAC as LAC, cell identity as
     * CID, a validated PCI and, on newer platforms, bandwidth, EARFCN, bands and additional PLMNs.
     * setMNC_CELL receives the tower's cell type as it stands before this method sets the type to
     * 4G at the end.
     */
    private static void setLTECell(TU_Cell_Tower tuCellTower, CellIdentityLte identity) {
        // API 28+ provides the codes as strings, which keep leading zeros such as "01". Older
        // levels turn the int getters into strings instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            tuCellTower.setMCC_CELL(identity.getMccString());
            tuCellTower.setMNC_CELL(identity.getMncString(), tuCellTower.getCellType());
        } else {
            tuCellTower.setMCC_CELL(String.valueOf(identity.getMcc()));
            tuCellTower.setMNC_CELL(String.valueOf(identity.getMnc()), tuCellTower.getCellType());
        }
        tuCellTower.setLAC(identity.getTac());
        tuCellTower.setCID(identity.getCi());

        //if value is above limit, set it to Error-code
        int pci = identity.getPci();
        pci = TUVisibleCellInfo.isValidPci(pci, NETWORK_CLASS._4G) ? pci : T_StaticDefaultValues.getDefaultErrorCode();
        tuCellTower.setPCI(pci);
        // Each optional field is set only where its getter exists: bandwidth from API 28, EARFCN
        // from API 24, and bands and additional PLMNs from API 30. On older platforms the tower
        // keeps whatever value it already held.
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 )
            tuCellTower.setBandwidth(identity.getBandwidth());
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.M )
            tuCellTower.setRFCN(identity.getEarfcn());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            tuCellTower.setCellBands(identity.getBands());
            tuCellTower.setPlmnList(identity.getAdditionalPlmns());
        }
        tuCellTower.setCellType(NETWORK_CLASS._4G);
    }

    /**
     * Copies a WCDMA identity into the tower: operator codes, LAC, CID, PSC, and UARFCN from API
     * 24. PCI is marked test-not-performed because this cell type has none, and the cell type
     * becomes 3G.
     */
    @SuppressLint("NewApi")
    private static void setWCDMACell(TU_Cell_Tower tuCellTower, CellIdentityWcdma identity) {

        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ) {
            tuCellTower.setMCC_CELL(identity.getMccString());
            tuCellTower.setMNC_CELL(identity.getMncString(), tuCellTower.getCellType());
        }
        else {
            tuCellTower.setMCC_CELL(String.valueOf(identity.getMcc()));
            tuCellTower.setMNC_CELL(String.valueOf(identity.getMnc()), tuCellTower.getCellType());
        }

        tuCellTower.setLAC(identity.getLac());
        tuCellTower.setCID(identity.getCid());
        tuCellTower.setPSC(identity.getPsc());
        tuCellTower.setPCI(T_StaticDefaultValues.getDefaultTestNotPerformedCode());
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.M )
            tuCellTower.setRFCN(identity.getUarfcn());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            tuCellTower.setPlmnList(identity.getAdditionalPlmns());
        tuCellTower.setCellType(NETWORK_CLASS._3G);
    }

    /**
     * Copies a GSM identity: operator codes, LAC and CID, plus ARFCN and BSIC from API 24. PCI is
     * marked test-not-performed and the cell type becomes 2G.
     */
    private static void setGSMCell(TU_Cell_Tower tuCellTower, CellIdentityGsm identity) {

        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ) {
            tuCellTower.setMCC_CELL(identity.getMccString());
            tuCellTower.setMNC_CELL(identity.getMncString(), tuCellTower.getCellType());
        }
        else {
            tuCellTower.setMCC_CELL(String.valueOf(identity.getMcc()));
            tuCellTower.setMNC_CELL(String.valueOf(identity.getMnc()), tuCellTower.getCellType());
        }
        tuCellTower.setLAC(identity.getLac());
        tuCellTower.setCID(identity.getCid());
        tuCellTower.setPCI(T_StaticDefaultValues.getDefaultTestNotPerformedCode());
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.M ){
            tuCellTower.setRFCN(identity.getArfcn());
            tuCellTower.setBSIC(identity.getBsic());
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            tuCellTower.setPlmnList(identity.getAdditionalPlmns());
        tuCellTower.setCellType(NETWORK_CLASS._2G);
    }

    /**
     * CDMA has no MCC, so the MCC is marked test-not-performed and the system ID fills the MNC.
     * The network ID and base station ID fill LAC and CID. The CDMA test near the end of
     * getCellTowerInfo and the CDMA branch of getVisibleCells follow the same mapping.
     */
    private static void setCDMACell(TU_Cell_Tower tuCellTower, CellIdentityCdma identity) {
        tuCellTower.setMCC_CELL(T_StaticDefaultValues.getDefaultTestNotPerformedCodeString());
        tuCellTower.setMNC_CELL(String.valueOf(identity.getSystemId()), tuCellTower.getCellType());
        tuCellTower.setLAC(identity.getNetworkId());
        tuCellTower.setCID(identity.getBasestationId());
        tuCellTower.setPCI(T_StaticDefaultValues.getDefaultTestNotPerformedCode());
        tuCellTower.setCellType(NETWORK_CLASS.CDMA);
    }

    /**
     * Copies a TD-SCDMA identity, including CPID and UARFCN. It calls the string code getters
     * unconditionally; every caller reaches it only under API 29+ checks.
     */
    @SuppressLint("NewApi")
    private static void setTDSCDMACell(TU_Cell_Tower tuCellTower, CellIdentityTdscdma identity) {
        tuCellTower.setMCC_CELL(identity.getMccString());
        tuCellTower.setMNC_CELL(identity.getMncString(), tuCellTower.getCellType());
        tuCellTower.setLAC(identity.getLac());
        tuCellTower.setCID(identity.getCid());
        tuCellTower.setCPID(identity.getCpid());
        tuCellTower.setRFCN(identity.getUarfcn());
        tuCellTower.setCellType(NETWORK_CLASS.TD_SCDMA);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            tuCellTower.setPlmnList(identity.getAdditionalPlmns());
    }

    /**
     * Copies an NR identity: TAC as LAC, NCI as CID, a validated PCI, the NR-ARFCN, and bands and
     * PLMNs from API 30. It also records the NR bearer status from service state, or the bearer
     * ERROR value when no service state is given.
     */
    @SuppressLint("NewApi")
    private static void setNRCell(TU_Cell_Tower tuCellTower, CellIdentityNr identity, TUServiceState serviceStateData) {
        tuCellTower.setMCC_CELL(identity.getMccString());
        tuCellTower.setMNC_CELL(identity.getMncString(), tuCellTower.getCellType());
        tuCellTower.setLAC(identity.getTac());
        tuCellTower.setCID(identity.getNci());
        int pci = identity.getPci();
        pci = TUVisibleCellInfo.isValidPci(pci, NETWORK_CLASS._5G) ? pci : T_StaticDefaultValues.getDefaultErrorCode();
        tuCellTower.setPCI(pci);
        tuCellTower.setRFCN(identity.getNrarfcn());
        tuCellTower.setCellType(NETWORK_CLASS._5G);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            tuCellTower.setCellBands(identity.getBands());
            tuCellTower.setPlmnList(identity.getAdditionalPlmns());
        }
        tuCellTower.setNrBearer(serviceStateData != null ? serviceStateData.getNrBearerStatus() : NR_BEARER.ERROR.getValue());
    }

    /**
     * Translates the CellInfo connection status constant into the SDK value on API 28+. Below that
     * the tower keeps its existing status.
     */
    private static void setCellConnectionStatus(TU_Cell_Tower tuCellTower, CellInfo cellInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            tuCellTower.setCellConnectionStatus(CELL_CONNECTION_STATUS.fromConnectionStatusConstant(cellInfo.getCellConnectionStatus()).getValue());
        }
    }

    /**
     * Same translation for a visible cell record, also limited to API 28+.
     */
    private static void setCellConnectionStatus(TUVisibleCellInfo tuVisibleCellInfo, CellInfo cellInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            tuVisibleCellInfo.setCellConnectionStatus(CELL_CONNECTION_STATUS.fromConnectionStatusConstant(cellInfo.getCellConnectionStatus()).getValue());
        }
    }

    // Refreshes the tower from the cell info entry with the same cell type, CID and LAC
    private static void setTowerFromCellInfoList(TU_Cell_Tower tuCellTower, List<CellInfo> cellInfoListAll, TUServiceState serviceStateData) {
        // With no list to match against, the tower keeps the service-state values.
        if (cellInfoListAll == null || cellInfoListAll.size() <= 0) {
            return;
        }
        try {
            // The first entry whose type matches the tower's class, and whose CID and LAC equal
            // the tower's, is copied in again with its connection status, and the search stops.
            // When no entry matches, the tower is left unchanged.
            for (CellInfo cellInfo : cellInfoListAll) {
                if (cellInfo instanceof CellInfoLte && tuCellTower.getCellType() == NETWORK_CLASS._4G) {
                    long cid = ((CellInfoLte) cellInfo).getCellIdentity().getCi();
                    int tac = ((CellInfoLte) cellInfo).getCellIdentity().getTac();
                    if (tuCellTower.getCID() == cid && tuCellTower.getLAC() == tac) {
                        setLTECell(tuCellTower, ((CellInfoLte) cellInfo).getCellIdentity());
                        setCellConnectionStatus(tuCellTower, cellInfo);
                        return;
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr && tuCellTower.getCellType() == NETWORK_CLASS._5G) {
                    CellIdentityNr identity = (CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity();
                    long nci = identity.getNci();
                    int tac = identity.getTac();
                    if (tuCellTower.getCID() == nci && tuCellTower.getLAC() == tac) {
                        setNRCell(tuCellTower, identity, serviceStateData);
                        setCellConnectionStatus(tuCellTower, cellInfo);
                        return;
                    }
                } else if (cellInfo instanceof CellInfoCdma && tuCellTower.getCellType() == NETWORK_CLASS.CDMA) {
                    long cid = ((CellInfoCdma) cellInfo).getCellIdentity().getBasestationId();
                    int networkId = ((CellInfoCdma) cellInfo).getCellIdentity().getNetworkId();
                    if (tuCellTower.getCID() == cid && tuCellTower.getLAC() == networkId) {
                        setCDMACell(tuCellTower, ((CellInfoCdma) cellInfo).getCellIdentity());
                        setCellConnectionStatus(tuCellTower, cellInfo);
                        return;
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoTdscdma && tuCellTower.getCellType() == NETWORK_CLASS.TD_SCDMA) {
                    long cid = ((CellInfoTdscdma) cellInfo).getCellIdentity().getCid();
                    int lac = ((CellInfoTdscdma) cellInfo).getCellIdentity().getLac();
                    if (tuCellTower.getCID() == cid && tuCellTower.getLAC() == lac) {
                        setTDSCDMACell(tuCellTower, ((CellInfoTdscdma) cellInfo).getCellIdentity());
                        setCellConnectionStatus(tuCellTower, cellInfo);
                        return;
                    }
                } else if (cellInfo instanceof CellInfoGsm && tuCellTower.getCellType() == NETWORK_CLASS._2G) {
                    long cid = ((CellInfoGsm) cellInfo).getCellIdentity().getCid();
                    int lac = ((CellInfoGsm) cellInfo).getCellIdentity().getLac();
                    if (tuCellTower.getCID() == cid && tuCellTower.getLAC() == lac) {
                        setGSMCell(tuCellTower, ((CellInfoGsm) cellInfo).getCellIdentity());
                        setCellConnectionStatus(tuCellTower, cellInfo);
                        return;
                    }
                } else if (cellInfo instanceof CellInfoWcdma && tuCellTower.getCellType() == NETWORK_CLASS._3G) {
                    long cid = ((CellInfoWcdma) cellInfo).getCellIdentity().getCid();
                    int lac = ((CellInfoWcdma) cellInfo).getCellIdentity().getLac();
                    if (tuCellTower.getCID() == cid && tuCellTower.getLAC() == lac) {
                        setWCDMACell(tuCellTower, ((CellInfoWcdma) cellInfo).getCellIdentity());
                        setCellConnectionStatus(tuCellTower, cellInfo);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // A failure marks only the connection status as ERROR; the identity fields already set
            // are kept.
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Exception in setCellConnectionStatus.", e);
            tuCellTower.setCellConnectionStatus(CELL_CONNECTION_STATUS.ERROR.getValue());
        }
    }

    /**
     * True only when the active network is a connected mobile network. A missing manager, no
     * active network or any exception gives false.
     */
    @SuppressLint("MissingPermission")
    public static boolean isOnMobile(Context context) {
        final ConnectivityManager cm;
        final boolean onMobile;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }

            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || (info.getType() != ConnectivityManager.TYPE_MOBILE ||!info.isConnected())) {
                onMobile = false;
            } else {
                onMobile = true;
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error verify if on Mobile: " + e.getMessage(), e);
            return false;
        }

        return onMobile;
    }

    /**
     * Reports whether the active network is connected and of Wi-Fi type; with includeVPN true,
     * TYPE_ETHERNET is accepted as well. A null context, a missing manager or any exception gives
     * false.
     */
    @SuppressLint("MissingPermission")
    public static boolean isOnWifi(Context context, boolean includeVPN) {
        if(context == null) return false;
        final ConnectivityManager cm;
        final boolean onWiFi;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !((info.getType() == ConnectivityManager.TYPE_WIFI) || (includeVPN && info.getType() == ConnectivityManager.TYPE_ETHERNET) ) || !info.isConnected()) {
                onWiFi = false;
            } else {
                onWiFi = true;
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error recognize if on WIFI connection: " + e.getMessage(), e);
            return false;
        }

        return onWiFi;
    }

    /*
    isVPNConnected
    This method checks if test was being done on VPN enabled connection.
    Return Type : int value
    0 : If the VPN state cannot be determined.
    1 : If No VPN is connected.
    2 : If VPN is connected.
     */
    public static int isVPNConnected(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // ConnectivityManager.TYPE_VPN is not available below API 21
            return 0;
        }
        boolean isVPNConnected;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null)
                return 0;
            // The VPN entry is looked up by legacy network type. A null result gives 0, meaning
            // undetermined, rather than 1.
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
            if (info == null)
                return 0;
            isVPNConnected = info.isConnected();
        } catch (Exception e) {
            //If we are not able to check for the VPN, we ignore the scenario and continue
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG,  "Exception in getNetworkInfo.", e);
            return 0;
        }
        return isVPNConnected ? 2 : 1;
    }

    /**
     * Groups the CDMA-family technologies, including TD_SCDMA, as CDMA for the MCC/MNC and
     * visible-cell logic. Every other technology, including UNKNOWN, is false.
     */
    private static boolean isCdmaConnection(TUConnectionTechnology connectionType)
    {
        boolean isCdma;
        switch (connectionType) {
            case CDMA:
            case XRTT:
            case EHRPD:
            case EVDO0:
            case EVDOA:
            case EVDOB:
            case TD_SCDMA:
                isCdma = true;
                break;
            default:
                isCdma = false;
                break;
        }

        return isCdma;
    }

    /**
     * Decides whether a cell is left out of the visible cell list. Unless the configuration allows
     * null identifiers, a cell is skipped when its CID or LAC is out of range for its class, when
     * MCC or MNC is null or one of the two sentinel strings, when a non-CDMA connection reports an
     * MCC of 0 or less, or when the MNC is negative. Integer.parseInt throws on non-numeric codes.
     */
    public static boolean shouldSkipCellCollection(boolean isCdmaCell,
                                                   String mccString, String mncString, long cid, int lac, NETWORK_CLASS cellClass) {
        if(TNAT_INTERNAL_Globals.getConfiguration().sciAllowNullCellIdentifierInserts){
            return false;
        }

        // A CID or LAC that validateCIDRange or validateLACRange would change counts as out of
        // range.
        if (cid != TU_Cell_Tower.validateCIDRange(cid, cellClass) ||
                lac != TU_Cell_Tower.validateLACRange(lac, cellClass)) {
            return true;
        }

        if (mccString == null || mncString == null ||
                mccString.equals(TUNumbers.INT_28BIT_MAX_STRING) ||
                mncString.equals(TUNumbers.INT_28BIT_MAX_STRING) ||
                mccString.equals(TUNumbers.INT_MAX_VALUE_STRING) ||
                mncString.equals(TUNumbers.INT_MAX_VALUE_STRING)) {
            return true;
        }

        // The MCC test is skipped when the current connection technology is CDMA-family, because
        // CDMA cells carry the test-not-performed code as their MCC. It depends on the connection,
        // not on the type of each cell.
        if( !isCdmaCell && Integer.parseInt(mccString) <= 0) {
            return true;
        }

        // For example MCC "310" with MNC "260" is kept, while any cell with MNC "-1" is skipped.
        return Integer.parseInt(mncString) < 0;
    }

    /**
     * Extracts the integer that follows key in a signal strength's text form. It reads from the
     * key's position plus offset up to the next space. With key "rscp=", offset 5 and the text
     * "ss=-85 rscp=-95 ecno=-7 " it returns -95. A missing key or Integer.MAX_VALUE gives the
     * error code. A key with no space after it makes indexOf return -1, substring then throws, and
     * the calling helpers catch it.
     */
    public static int getWcdmaValueFromString(String wcdmaString, String key, int offset) {
        if (wcdmaString.contains(key)) {
            int startIdx = wcdmaString.indexOf(key) + offset;
            int valueEndIdx = wcdmaString.indexOf(" ", startIdx);
            int value = Integer.parseInt(wcdmaString.substring(startIdx, valueEndIdx));
            if (value != Integer.MAX_VALUE) {
                return value;
            }
        }
        return T_StaticDefaultValues.getDefaultErrorCode();
    }

    /**
     * RSCP is parsed from the text form on API 29+ and reported as test-not-performed below that.
     * A parse failure is logged and gives the error code.
     */
    public static int getRscpForWCDMACell(CellSignalStrengthWcdma cellSignalStrengthWcdma) {
        int rscp;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                rscp = getWcdmaValueFromString(cellSignalStrengthWcdma.toString(), "rscp=", 5);
            } else {
                return T_StaticDefaultValues.getDefaultTestNotPerformedCode();
            }

            return rscp;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Get rscp param failed: " + e.getMessage(), e);
        }

        return T_StaticDefaultValues.getDefaultErrorCode();
    }

    /**
     * API 30+ reads Ec/No directly, API 28 and 29 parse "ecno=" from the text form, and older
     * levels report test-not-performed. Failures give the error code.
     */
    public static int getEcnoForWCDMACell(CellSignalStrengthWcdma cellSignalStrengthWcdma) {
        int ecno;
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ecno = cellSignalStrengthWcdma.getEcNo();
                return ecno;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ecno = getWcdmaValueFromString(cellSignalStrengthWcdma.toString(), "ecno=", 5);
            } else {
                return T_StaticDefaultValues.getDefaultTestNotPerformedCode();
            }

            return ecno;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Get ecno param failed: " + e.getMessage(), e);
        }

        return T_StaticDefaultValues.getDefaultErrorCode();
    }

    /**
     * API 29+ parses "ss=" from the text form; older levels use getDbm. Failures give the error
     * code.
     */
    private static int getRssiForWCDMACell(CellSignalStrengthWcdma cellSignal) {
        int rssi;
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                rssi = getWcdmaValueFromString(cellSignal.toString(), "ss=", 3);
            } else {
                rssi = cellSignal.getDbm();
            }

            return rssi;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Get rssi param failed: " + e.getMessage(), e);
        }

        return T_StaticDefaultValues.getDefaultErrorCode();
    }

    /**
     * Finds the frequency in MHz of the connected access point. On API 21+ a positive WifiInfo
     * frequency is used directly. Otherwise the scan results are searched for the connected BSSID.
     * Below API 21, missing location permission or a missing scan list gives test-not-performed.
     * No BSSID, no scan results or no match gives the error code.
     */
    public static int getCurrentConnectedWifiFrequency(Context context, WifiInfo wifiInfo, List<ScanResult> scanResults) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && (!hasLocationPermissionForWiFiInfo(context) || scanResults == null)) {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (wifiInfo.getFrequency() > 0) {
                return wifiInfo.getFrequency();
            }
        }

        if (scanResults == null || scanResults.isEmpty() || wifiInfo.getBSSID() == null) {
            return T_StaticDefaultValues.getDefaultErrorCode();
        }

        String currentBssId = wifiInfo.getBSSID();
        // The first scan entry with the same BSSID and a positive frequency wins. A BSSID listed
        // twice, first with 0 and then with 5180, yields 5180.
        for (int i = 0; i < scanResults.size(); i++) {
            if (currentBssId.equals(scanResults.get(i).BSSID)) {
                if (scanResults.get(i).frequency > 0) {
                    return scanResults.get(i).frequency;
                }
            }
        }
        return T_StaticDefaultValues.getDefaultErrorCode();
    }

    /**
     * Decides whether Wi-Fi identity may be read. API 29+ requires the advanced location
     * permission with the true flag, and API 26 to 28 with the false flag. Older levels allow it
     * unless the SDK's background check says location updates should stop, or the app is in the
     * background without location permission. An exception gives false.
     */
    private static boolean hasLocationPermissionForWiFiInfo(Context context) {
        try{
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                return TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(context, true);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                return TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(context, false);
            }
            else if (TNAT_SDK_BackgroundCheck.shouldStopLocationUpdatesOnBackground(TNAT_SDK_BackgroundCheck.getAppState())) {
                return false;
            } else if (TNAT_SDK_BackgroundCheck.isBackGround(context) && !TUUtilityFunctions.checkLocationPermissionAvailability(context)) {
                return false;
            } else {
                return true;
            }
        } catch(Exception e){
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Exception during check permission for WiFi Info " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns the current mobile signal technology (LTE, HSPA, etc.)
     *
     * @return a TUConnectionTechnology	object representing	the	current mobile	technology
     */
    public static TUConnectionTechnology getMobileTechnology(int netType)
    {
        return TUConnectionTechnology.fromMobileTechnology(netType);
    }

    /**
     * Returns a TelephonyManager network type constant. When both the platform and the target SDK
     * are API 29+ and the phone permission is missing, the type is read from phone properties for
     * the data SIM's slot instead.
     */
    @SuppressLint("MissingPermission")
    public static int getNetworkType(Context context, TelephonyManager telephonyManager){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && TUUtilityFunctions.getTargetSdkVersion(context) >= Build.VERSION_CODES.Q) {
            if (!TUUtilityFunctions.checkPhonePermissionAvailability(context)) {
                return TUPhoneProperty.getNetworkTypeFromProperties(TUConfiguration.getDataSIM(context).getSlotID(), TUPhoneProperty.arePhonePropertiesStoredInArray());
            }
        }
        return telephonyManager.getNetworkType();
    }

    /**
     * The displayed network type is only available on API 30+; older levels report NOT_PERFORMED.
     */
    public static TUEnums.DisplayedNetwork getDisplayedNetworkType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return TUTelephonyManager.getInstance().getDisplayNetworkType();
        }
        return TUEnums.DisplayedNetwork.NOT_PERFORMED;
    }

    /**
     * Gets the network type for one SIM. With phone permission it calls getNetworkType for the
     * SIM's subscription through TU_SIM_Config.getOutput and parses the text, and a null result
     * gives 0. Without the permission it reads the slot's entry from phone properties. A
     * non-numeric output makes parseInt throw.
     */
    public static int getNetworkTechnologyForDualSIM(TelephonyManager mgr, TU_SIM_Config simConfig) {

        String value;
        if( simConfig.hasReadPhonePermission() ) {
            // If we have permission, use the SIM's sub ID to retrieve the network type:
            value = TU_SIM_Config.getOutput(mgr, "getNetworkType", simConfig.getSubId());
            if (value == null)
                return 0;

            return Integer.parseInt(value);
        }
        return TUPhoneProperty.getNetworkTypeFromProperties(simConfig.getSlotID(), TUPhoneProperty.arePhonePropertiesStoredInArray());
    }

    /**
     * Returns {MCC, MNC} of the registered network as strings, both starting at the error code.
     * The operator string is split after three characters, so "310260" gives MCC "310" and MNC
     * "260". With a CDMA-family technology on a CDMA phone, the MCC becomes test-not-performed and
     * the MNC is the CDMA system ID, which is read only with advanced location permission.
     */
    public static String[] getCurrentMCCandMNC(TelephonyManager mgr, boolean hasAdvancedLocationPermission, TUConnectionTechnology connTech, boolean isMultiSimActive, TU_SIM_Config config) {

        String mnc = T_StaticDefaultValues.getDefaultErrorCodeString(), mcc = T_StaticDefaultValues.getDefaultErrorCodeString();
        String[] result = new String[]{mcc, mnc};

        try {

            String networkOperator;
            // Multi-SIM devices below API 28 look up the operator per slot: below API 22 through
            // phone properties, otherwise through getNetworkOperatorForPhone. From API 28 the
            // plain getNetworkOperator is used even with several SIMs.
            if( isMultiSimActive && Build.VERSION.SDK_INT < Build.VERSION_CODES.P ) {

                if (isMultiSimActive && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    return TUPhoneProperty.getNetworkMCCMNCFromProperties(config, TUPhoneProperty.arePhonePropertiesStoredInArray());
                }

                networkOperator = TU_SIM_Config.getOutput(mgr, "getNetworkOperatorForPhone", config.getSlotID());
            } else {
                networkOperator = mgr.getNetworkOperator();
            }

            // CDMA networks: the MNC is taken from the system ID of the CDMA cell location
            if (isCdmaConnection(connTech) && mgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {

                // Without advanced location permission both codes stay at the error code, because
                // the system ID comes from the cell location.
                if (hasAdvancedLocationPermission ) {

                    try {
                        // A location that is not a CdmaCellLocation throws ClassCastException
                        // before the MCC is assigned. The exception is logged, and both codes stay
                        // at the error code.
                        CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) mgr.getCellLocation();
                        // MCC is not available for CDMA networks
                        mcc = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
                        if (cdmaCellLocation != null) {
                            mnc = String.valueOf(cdmaCellLocation.getSystemId());
                        }
                    } catch (Exception e) {
                        TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Get network CDMA MCCMNC exception: " + e.getMessage(), e);
                    }

                }
                result[0] = mcc;
                result[1] = mnc;

            } else {
                // An operator string that is null, shorter than 4 characters or the literal "null"
                // returns both error codes; an empty string from an unregistered phone is one such
                // case.
                if (networkOperator == null || networkOperator.length() < 4 || networkOperator.equals("null"))
                {
                    return result;
                }
                mcc = networkOperator.substring(0, 3);
                mnc = networkOperator.substring(3);
                // Both codes are validated as numbers through normalizeIfError. A non-numeric code
                // makes parseInt throw, and the catch returns a pair of error codes. The MNC check
                // below also covers the CDMA branch.
                result[0] = TUUtilityFunctions.normalizeIfError(Integer.parseInt(mcc)) >= 0 ? mcc : T_StaticDefaultValues.getDefaultErrorCodeString();
            }
            result[1] = TUUtilityFunctions.normalizeIfError(Integer.parseInt(mnc)) >= 0 ? mnc : T_StaticDefaultValues.getDefaultErrorCodeString();

        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Get network MCCMNC exception: " + e.getMessage(), e);
            return new String[]{T_StaticDefaultValues.getDefaultErrorCodeString(), T_StaticDefaultValues.getDefaultErrorCodeString()};

        }

        return result;
    }

    /**
     * Returns the network operator name for one SIM on multi-SIM devices. The subscription ID
     * comes from the config when phone permission is held, or from the data SIM on API 24+. Below
     * API 24 the single-SIM name may be used instead, depending on the SIM configuration. Without
     * a subscription ID the name comes from phone properties for the slot. An empty or missing
     * name gives the error code.
     */
    public static String getCurrentSpForDualSim(final Context context, final TelephonyManager mgr, final TU_SIM_Config config) {

        int subId = -1;
        if( config.hasReadPhonePermission() ) {
            subId = config.getSubId();
        }
        else if( Build.VERSION.SDK_INT > Build.VERSION_CODES.M ) {
            subId = TUConfiguration.getSimConfiguration(context).getDataSIMSubId();
        }
        else if (TUConfiguration.getSimConfiguration(context).isAPI22OrHigher() && TUConfiguration.getSimConfiguration(context).isDataAndVoiceOnSingleSIM()) {
            return getCurrentServiceProvider(mgr);
        }

        // -1 means no subscription ID was found, so the lookup is keyed by slot through phone
        // properties instead.
        if( subId == -1 ) {
            boolean shouldUseArray = TUPhoneProperty.arePhonePropertiesStoredInArray();
            String operatorName = TUPhoneProperty.getNetworkServiceProviderFromProperties(config.getSlotID(), shouldUseArray);
            return !operatorName.equals("") ? operatorName : T_StaticDefaultValues.getDefaultErrorCodeString();
        }

        String operatorName = TU_SIM_Config.getOutput(mgr, "getNetworkOperatorName", subId);

        return operatorName != null && !operatorName.equals("") ? operatorName : T_StaticDefaultValues.getDefaultErrorCodeString();
    }

    /**
     * Gets the current service provider name:
     *
     * @return a	String of the current service provider
     */
    public static String getCurrentServiceProvider(TelephonyManager mgr)
    {
        if( mgr == null ) return T_StaticDefaultValues.getDefaultErrorCodeString();

        String carrier = mgr.getNetworkOperatorName();
        // An empty operator name maps to the error code string.
        return !carrier.equals("") ? carrier : T_StaticDefaultValues.getDefaultErrorCodeString();
    }

    /**
     * Returns the BSSID of the connected access point. When the device is off Wi-Fi, or lacks
     * Wi-Fi state or location permission, it returns test-not-performed. A null BSSID or the fixed
     * address 02:00:00:00:00:00 gives the error code.
     */
    public static String getDeviceBssid(Context context, WifiInfo wifiInfo) {
        if (!isOnWifi(context, false) || !TUUtilityFunctions.hasWifiStatePermission() || !hasLocationPermissionForWiFiInfo(context))
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

        String BSSID = wifiInfo.getBSSID();
        if (BSSID == null) return T_StaticDefaultValues.getDefaultErrorCodeString();

        if ("02:00:00:00:00:00".equalsIgnoreCase(BSSID)) {
            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }

        return BSSID;
    }

    /**
     * Same gating as getDeviceBssid. A null info, an empty SSID or an unknown SSID gives the error
     * code. A quoted SSID loses its surrounding quotes, so "\"HomeNet\"" becomes HomeNet.
     */
    public static String getDeviceSsid(Context context, WifiInfo wifiInfo) {
        if (!isOnWifi(context, false) || !TUUtilityFunctions.hasWifiStatePermission() || !hasLocationPermissionForWiFiInfo(context))
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

        if (wifiInfo == null) return T_StaticDefaultValues.getDefaultErrorCodeString();
        String ssid = wifiInfo.getSSID();

        if (ssid == null || ssid.equals("") || ssid.equals("<unknown ssid>") ||
                "<unknown ssid>".equalsIgnoreCase(ssid)) {
            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }

        if (ssid.startsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * On API 31+ reports whether the platform currently allows a mobile data connection; this
     * needs phone or network state permission. Null arguments, older platforms or a missing
     * permission give NOT_PERFORMED, and a thrown exception gives ERROR.
     */
    @SuppressLint("MissingPermission")
    public static int getMobileDataAllowed(Context context, TelephonyManager telephonyManager) {
        if( context == null ) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Null Context passed to getMobileDataAllowed", null);
            return DATA_CONNECTION_ALLOWED.NOT_PERFORMED.getValue();
        }
        if( telephonyManager == null ) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Null TelephonyManager passed to getMobileDataAllowed", null);
            return DATA_CONNECTION_ALLOWED.NOT_PERFORMED.getValue();
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (!TUUtilityFunctions.checkPhonePermissionAvailability(context) && !TUUtilityFunctions.checkNetworkStatePermissionAvailability()) {
                return DATA_CONNECTION_ALLOWED.NOT_PERFORMED.getValue();
            }
            try {
                return telephonyManager.isDataConnectionAllowed() ? DATA_CONNECTION_ALLOWED.ALLOWED.getValue() : DATA_CONNECTION_ALLOWED.NOT_ALLOWED.getValue();
            } catch (Exception e) {
                TULog.warnSystemException(TAG, e, "getMobileDataAllowed");
                return DATA_CONNECTION_ALLOWED.ERROR.getValue();
            }
        }
        return DATA_CONNECTION_ALLOWED.NOT_PERFORMED.getValue();
    }

    /**
     * On API 31+ returns, as a bracketed comma-separated string, the value of every
     * DATA_DISABLED_REASON for which data is disabled. With no disabling reason the result is
     * "[]". Null arguments, older platforms, a missing permission or a failure give the default
     * empty-array string.
     */
    @SuppressLint("MissingPermission")
    public static String getMobileDataDisabledReasons(Context context, TelephonyManager telephonyManager) {
        if( context == null ) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Null Context passed to getMobileDataEnabledReasons",null);
            return T_StaticDefaultValues.getDefaultEmptyArrayString();
        }
        if( telephonyManager == null ) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Null TelephonyManager passed to getMobileDataEnabledReasons", null);
            return T_StaticDefaultValues.getDefaultEmptyArrayString();
        }
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.R ) {
            if( !TUUtilityFunctions.checkPhonePermissionAvailability(context) && !TUUtilityFunctions.checkNetworkStatePermissionAvailability() ) return T_StaticDefaultValues.getDefaultEmptyArrayString();
            try {
                StringBuilder builder = new StringBuilder("[");
                // The separator starts empty and becomes a comma after the first entry, so two
                // reasons give "[a,b]" with no leading or trailing comma.
                String separator = "";
                for(DATA_DISABLED_REASON reasonEnum : DATA_DISABLED_REASON.values() ) {
                    if( !telephonyManager.isDataEnabledForReason(reasonEnum.getTelephonyManagerConst()) ) {
                        builder.append(separator).append(reasonEnum.getValue());
                        separator = ",";
                    }
                }
                return builder.append("]").toString();
            }
            catch (Exception e) {
                TULog.warnSystemException(TAG, e, "getMobileDataDisabledReasons");
                return T_StaticDefaultValues.getDefaultEmptyArrayString();
            }
        }
        return T_StaticDefaultValues.getDefaultEmptyArrayString();
    }

    /**
     * On API 31+ with phone permission, returns the SIM's equivalent home PLMN list as an array
     * string. Otherwise, or when the wrapper or the call fails, it returns the default empty-array
     * string.
     */
    @SuppressLint("MissingPermission")
    public static String getEquivalentHomePlmns(Context context) {
        if( context == null ) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Null Context passed to getEquivalentHomePlmns", null);
            return T_StaticDefaultValues.getDefaultEmptyArrayString();
        }
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.R && TUUtilityFunctions.checkPhonePermissionAvailability(context) ) {
            try {
                TelephonyManager telephonyManager = TUTelephonyManager.getInstance().getTelephonyManager();
                return TUUtilityFunctions.getListAsArrayString(telephonyManager.getEquivalentHomePlmns());
            }
            catch (TUTelephonyManagerException e) {
                return T_StaticDefaultValues.getDefaultEmptyArrayString();
            }
            catch (Exception e) {
                TULog.warnSystemException(TAG, e, "getEquivalentHomePlmns");
                return T_StaticDefaultValues.getDefaultEmptyArrayString();
            }
        }
        return T_StaticDefaultValues.getDefaultEmptyArrayString();
    }

    /**
     * Gets the mobile data enabled setting:
     *
     * @return an integer constant representing the phone setting
     */
    @SuppressLint("MissingPermission")
    public static int getMobileDataSetting(final Context context) {
        // Combines the mobile data switch and the data roaming switch into one MOBILE_DATA_SETTING
        // value. Each switch is 1 for on, 0 for off or -1 for unknown. API 29+ reads both from
        // TelephonyManager. Older levels read roaming from the data SIM config and the data switch
        // through reflection on getMobileDataEnabled. A data SIM that is not ready reports
        // DATA_OFF_ROAMING_OFF.
        try {
            if( TUConfiguration.getSimConfiguration(context).getDataSIM().getSimState() != TelephonyManager.SIM_STATE_READY )
                return MOBILE_DATA_SETTING.DATA_OFF_ROAMING_OFF.getValue();

            // A switch keeps -1 when it cannot be read, for example when TUTelephonyManager is
            // unavailable or the reflective call fails.
            int dataEnabled = -1;
            int dataRoamEnable = -1;
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                try {
                    TelephonyManager telephonyManager = TUTelephonyManager.getInstance().getTelephonyManager();
                    dataEnabled = telephonyManager.isDataEnabled() ? 1 : 0;
                    dataRoamEnable = telephonyManager.isDataRoamingEnabled() ? 1 : 0;
                }
                catch (TUTelephonyManagerException e) {}
            } else {
                final ConnectivityManager connMgr =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                dataRoamEnable = TUConfiguration.getSimConfiguration(context).getDataSIM().getDataRoaming();
                try {
                    Class<?> cmClass = connMgr.getClass();
                    Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
                    method.setAccessible(true); // Make the method callable
                    // get the setting for "mobile data"
                    boolean mobileDataEnabled = (Boolean) method.invoke(connMgr);
                    dataEnabled = mobileDataEnabled ? 1 : 0;
                }
                catch (Exception e) {
                    // mobile data state stays unsupported
                }
            }
            // Each known pair maps to its own value; for example data 1 with roaming 0 gives
            // DATA_ON_ROAMING_OFF. When both switches are unknown, no branch matches and the
            // method returns 0.
            if (dataEnabled == 1 && dataRoamEnable == -1) {
                return MOBILE_DATA_SETTING.DATA_ON_ROAMING_UNSUPPORTED.getValue();
            } else if (dataEnabled == 0 && dataRoamEnable == -1) {
                return MOBILE_DATA_SETTING.DATA_OFF_ROAMING_UNSUPPORTED.getValue();
            } else if (dataEnabled == 1 && dataRoamEnable == 0) {
                return MOBILE_DATA_SETTING.DATA_ON_ROAMING_OFF.getValue();
            } else if (dataEnabled == 0 && dataRoamEnable == 0) {
                return MOBILE_DATA_SETTING.DATA_OFF_ROAMING_OFF.getValue();
            } else if (dataEnabled == 1 && dataRoamEnable == 1) {
                return MOBILE_DATA_SETTING.DATA_ON_ROAMING_ON.getValue();
            } else if (dataEnabled == 0 && dataRoamEnable == 1) {
                return MOBILE_DATA_SETTING.DATA_OFF_ROAMING_ON.getValue();
            } else if (dataEnabled == -1 && dataRoamEnable == 0) {
                return MOBILE_DATA_SETTING.DATA_UNSUPPORTED_ROAMING_OFF.getValue();
            } else if (dataEnabled == -1 && dataRoamEnable == 1) {
                return MOBILE_DATA_SETTING.DATA_UNSUPPORTED_ROAMING_ON.getValue();
            }

        }
        catch( Exception e ) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG, "Ex thrown while accessing TM.", e);
        }

        return 0;
    }

    /**
     * Returns {MCC, MNC} of the SIM. The resource configuration gives a first value when both of
     * its codes are non-zero, with an MNC of 65535 stored as 0. A ready SIM's operator string then
     * overrides it. Without a ready SIM, or with a null manager, both codes become
     * test-not-performed and the configuration values are discarded.
     */
    public static String[] getSIMMCCandMNC(Context context, TelephonyManager mgr) {
        String mnc = T_StaticDefaultValues.getDefaultErrorCodeString(), mcc = T_StaticDefaultValues.getDefaultErrorCodeString();
        String[] result = new String[]{mcc, mnc};
        try {
            if (context != null) {
                int mccInt = context.getResources().getConfiguration().mcc;
                int mncInt = context.getResources().getConfiguration().mnc;
                if (mccInt != 0 && mncInt != 0) {
                    mcc = String.valueOf(mccInt);
                    mnc = String.valueOf(mncInt == 65535 ? 0 : mncInt);
                    result[0] = mcc;
                    result[1] = mnc;
                }
                // This mechanism of getting info is overridden by mgr.getSimOperator()
            }
            if (null != mgr && mgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String networkOperator = mgr.getSimOperator();
                // Operator "23415" gives MCC "234" and MNC "15", and a string of exactly 3
                // characters gives an empty MNC. A shorter string keeps the configuration values.
                if (networkOperator != null && networkOperator.length() >= 3) {
                    mcc = networkOperator.substring(0, 3);
                    mnc = networkOperator.substring(3);
                    result[0] = mcc;
                    result[1] = mnc;
                }
                return result;
            }
            result[0] = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
            result[1] = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Get SIM MCC MNC exception: " + e.getMessage(), e);
        }

        return result;
    }

    /**
     * Names the SIM's carrier: on API 28+ the carrier ID name when one exists, otherwise the SIM
     * operator name. An absent SIM gives test-not-performed. Any other state that is not ready, or
     * an empty name, gives the error code.
     */
    public static String getSIMServiceProvider(TelephonyManager telephonyManager) {

        if(telephonyManager == null) return T_StaticDefaultValues.getDefaultErrorCodeString();


        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            final String simSP;
            String simCarrierId = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                if (telephonyManager.getSimCarrierIdName() != null) {
                    simCarrierId = telephonyManager.getSimCarrierIdName().toString();
                }
            }
            if (simCarrierId != null) {
                simSP = simCarrierId;
            } else {
                simSP = telephonyManager.getSimOperatorName();
            }

            return simSP != null && !simSP.equals("") ? simSP : T_StaticDefaultValues.getDefaultErrorCodeString();
        } else {
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }
    }

    // Returns 1 when airplane mode is off, 2 when it is on and 0 when the setting cannot be read
    public static int getAirplaneModeState(Context context) {
        int airplaneModeState = 0;
        try {
            // The default of 0 means a missing setting counts as airplane mode off; only an
            // exception leaves the result at 0.
            airplaneModeState = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0 ? 1 : 2;

        } catch (Exception e) {
            // state stays 0 when the check fails
        }

        return airplaneModeState;
    }

    /**
     * Classifies the current connectivity. A connected active network maps by type to ethernet,
     * mobile or Wi-Fi, the last two with roaming variants. Otherwise, with a usable SIM and
     * airplane mode not on, any sign of registration gives CALL_SERVICE_ONLY or its roaming
     * variant, and a ready SIM that is out of voice service gives NO_SERVICE. All other cases give
     * NONE. A missing context, telephony wrapper, manager or active network lookup gives UNKNOWN.
     */
    public static TUConnectivityState getConnectivityState(Context context) {
        if (context == null) {
            return TUConnectivityState.UNKNOWN;
        }
        TelephonyManager telephonyManager;
        try {
            telephonyManager = TUTelephonyManager.getInstance().getTelephonyManager();
        }
        catch (TUTelephonyManagerException e) {
            return TUConnectivityState.UNKNOWN;
        }

        // A usable SIM needs a phone radio and a valid MCC or MNC
        boolean hasMobileService = telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                && (Integer.parseInt(TUConfiguration.getDataSIM(context).getMcc()) >= 0
                || Integer.parseInt(TUConfiguration.getDataSIM(context).getMnc()) >= 0);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return TUConnectivityState.UNKNOWN;
        }
        NetworkInfo info;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return TUConnectivityState.UNKNOWN;
        }

        if (info != null && info.isConnected()) {
            boolean roaming = info.isRoaming();
            // WiMAX is grouped with Wi-Fi, and the MMS, SUPL, DUN and HIPRI mobile types with
            // mobile. Any other connected type reports NONE.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    return TUConnectivityState.ETHERNET;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    return roaming ? TUConnectivityState.MOBILE_ROAMING : TUConnectivityState.MOBILE;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    return roaming ? TUConnectivityState.WIFI_ROAMING : TUConnectivityState.WIFI;
                default:
                    return TUConnectivityState.NONE;
            }
        }

        // An airplane mode value of 2 means on in getAirplaneModeState; 0 (unreadable) and 1 (off)
        // both let the service check run.
        if (hasMobileService && getAirplaneModeState(context) != 2) {
            boolean isMultiSimActive = TUConfiguration.isMultiSimActive(context);
            boolean hasAdvancedLocationPermission = TUUtilityFunctions.checkAdvancedLocationPermissionAvailability(context, true);
            boolean isNetworkRoaming = telephonyManager.isNetworkRoaming();
            int netType = getNetworkType(context, telephonyManager);
            int voiceServiceState = getServiceStateData(context).getVoiceServiceState();
            String mcc = getCurrentMCCandMNC(telephonyManager, hasAdvancedLocationPermission, getMobileTechnology(netType), isMultiSimActive, TUConfiguration.getDataSIM(context))[0];
            // voice service state 0 = in service, 1 = out of service
            if (voiceServiceState == 0 || netType != TelephonyManager.NETWORK_TYPE_UNKNOWN || Integer.parseInt(mcc) >= 0) {
                // Any one of these signs counts as registration: voice in service, a known network
                // type or a valid MCC. For example voice out of service with an LTE network type
                // still gives CALL_SERVICE_ONLY.
                return isNetworkRoaming ? TUConnectivityState.CALL_SERVICE_ONLY_ROAMING : TUConnectivityState.CALL_SERVICE_ONLY;
            }
            // Only a ready SIM with voice reported out of service gives NO_SERVICE. Other
            // combinations, such as a SIM that is not ready, fall through to NONE.
            if (TUConfiguration.getDataSIM(context).getSimState() == TelephonyManager.SIM_STATE_READY && voiceServiceState == 1) {
                return TUConnectivityState.NO_SERVICE;
            }
        }
        return TUConnectivityState.NONE;
    }

    /**
     * API 31+ with Wi-Fi state permission maps WifiInfo's current security type to the SDK value;
     * other cases give NOT_PERFORMED. wifiInfo must be non-null once those gates pass.
     */
    public static int getWifiSecurityType(final WifiInfo wifiInfo) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R || !TUUtilityFunctions.hasWifiStatePermission()) {
            return TUEnums.WIFI_SECURITY_TYPE.NOT_PERFORMED.getValue();
        }

        return TUEnums.WIFI_SECURITY_TYPE.fromWifiInfoConstant(wifiInfo.getCurrentSecurityType()).getValue();
    }

    /**
     * On API 30+, with Wi-Fi state permission and an active Wi-Fi connection, maps the Wi-Fi
     * standard from WifiInfo; otherwise returns NOT_PERFORMED.
     */
    public static int getWifiStandard(Context context, WifiInfo wifiInfo) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !TUUtilityFunctions.hasWifiStatePermission() || !isOnWifi(context, false)) {
            return WIFI_STANDARD.NOT_PERFORMED.getValue();
        }

        return WIFI_STANDARD.getWifiStandardEnum(wifiInfo.getWifiStandard()).getValue();
    }

    /**
     * On API 31+ returns the carrier name of the subscription that WifiInfo links to the current
     * Wi-Fi network. It builds a TelephonyManager for that subscription and passes it to
     * getSIMServiceProvider. A network with no valid subscription, an older platform or a missing
     * permission gives test-not-performed, and failures give the error code.
     */
    public static String getWifiProvisionerName(Context context, WifiInfo wifiInfo) {
        if( context == null ) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Null Context passed to getWifiProvisionerName",null);
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.R ) {
            if( !TUUtilityFunctions.hasWifiStatePermission() ) return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

            try {
                int subId = wifiInfo.getSubscriptionId();

                if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                    return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
                }
                TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                telMgr = telMgr.createForSubscriptionId(subId);

                return getSIMServiceProvider(telMgr);
            }
            catch (Exception e) {
                TULog.warnSystemException(TAG, e, "getWifiProvisionerName");
                return T_StaticDefaultValues.getDefaultErrorCodeString();
            }
        }
        return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
    }

    /**
     * Returns the channel width of the scan entry whose BSSID equals the given one. It needs API
     * 23+, Wi-Fi state permission and a completed test, otherwise it returns NOT_PERFORMED. A
     * missing scan list, a BSSID holding an error or test-not-performed code, or no match gives
     * UNKNOWN. bssid must be non-null.
     */
    public static int getWifiChannelWidth(Context context, List<ScanResult> scanResults, boolean isTestCompleted, String bssid) {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !TUUtilityFunctions.hasWifiStatePermission() || !isTestCompleted )
            return WIFI_CHANNEL_WIDTH.NOT_PERFORMED.getValue();

        if( scanResults == null )  return WIFI_CHANNEL_WIDTH.UNKNOWN.getValue();

        if (bssid.equals(T_StaticDefaultValues.getDefaultTestNotPerformedCodeString()) || bssid.equals(T_StaticDefaultValues.getDefaultErrorCodeString()) )
            return WIFI_CHANNEL_WIDTH.UNKNOWN.getValue();

        for (ScanResult scanResult : scanResults) {
            if (bssid.equals(scanResult.BSSID)) {
                return WIFI_CHANNEL_WIDTH.getChannelWidthEnum(scanResult.channelWidth).getValue();
            }
        }
        return WIFI_CHANNEL_WIDTH.UNKNOWN.getValue();
    }

    /**
     * Returns {downstream, upstream} bandwidth in kbps, as estimated by NetworkCapabilities for
     * the first network matching connState with internet. Below API 21, or with no manager, no
     * networks or no match, both values stay test-not-performed. An exception gives a pair of
     * error codes.
     */
    public static int[] getLinkBandwidth(Context context, TUConnectivityState connState) {
        try {
            int[] bandwidth = new int[]{T_StaticDefaultValues.getDefaultTestNotPerformedCode(), T_StaticDefaultValues.getDefaultTestNotPerformedCode()};
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return bandwidth;
            }

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null)
                return bandwidth;
            Network[] networks = cm.getAllNetworks();
            if (networks == null || networks.length == 0)
                return bandwidth;
            for (Network network : networks) {
                @SuppressLint("NewApi") NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                if (nc != null && isActiveNetworkWithConnectionToInternet(nc, connState)) {
                    int downBandwidth = nc.getLinkDownstreamBandwidthKbps();
                    int upBandwidth = nc.getLinkUpstreamBandwidthKbps();

                    bandwidth = new int[]{downBandwidth, upBandwidth};
                    return bandwidth;
                }
            }
            return bandwidth;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Error accessing Connectivity Manager.", e);
            return new int[]{T_StaticDefaultValues.getDefaultErrorCode(), T_StaticDefaultValues.getDefaultErrorCode()};
        }
    }

    // Returns 2 when tethering is active, 1 when it is not and 0 when it cannot be determined
    public static int getTetheringState(final Context context) {
        // Reads the sticky tether state broadcast by registering a null receiver, which returns
        // the last matching intent without keeping a receiver. Any tethered or active interface
        // gives 2, and an intent with neither gives 1. When no intent is returned or reading it
        // fails, API 21+ falls back to scanning networks.
        try {
            final Intent intent = context.registerReceiver(null,
                    new IntentFilter("android.net.conn.TETHER_STATE_CHANGED"));
            if (intent != null) {
                // An intent without extras makes getExtras() return null and throw here; the catch
                // then moves on to the network scan.
                final List<String> tetherArray = intent.getExtras().
                        getStringArrayList("tetherArray");
                final List<String> activeArray = intent.getExtras().
                        getStringArrayList("activeArray");
                if (tetherArray != null && tetherArray.size() > 0) {
                    return 2;
                } else if (activeArray != null && activeArray.size() > 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Failing to reg receiver.", e);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Check all the networks seen by the device:
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null)
                    return 0;
                Network[] networks = cm.getAllNetworks();
                if (networks == null)
                    return 0;
                // A network with the DUN capability gives 2. A network whose capabilities are null
                // ends the scan with 0. A full scan finding neither gives 1.
                for (Network network : networks) {
                    @SuppressLint("NewApi") NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                    if (nc == null) {
                        return 0;
                    } else if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_DUN)) {
                        return 2;
                    }
                }
                return 1;
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Ex accessing ConnectivityManager.", e);
        }
        return 0;
    }

    /**
     * On API 31+ returns the active network's capability constants as an array string. Older
     * platforms, a missing context or manager, missing capabilities or a failure give the default
     * empty-array string.
     */
    public static String getNetworkCapabilities(Context context, TUConnectivityState connState) {
        String capabilitiesString = T_StaticDefaultValues.getDefaultEmptyArrayString();
        if( context == null ) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Null Context passed to getNetworkCapabilities", null);
            return capabilitiesString;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            return capabilitiesString;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null)
                return capabilitiesString;
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (nc == null)
                return capabilitiesString;
            return TUUtilityFunctions.getArrayAsString(nc.getCapabilities());
        } catch (Exception e) {
            TULog.warnSystemException(TAG, e, "getNetworkCapabilities");
            return capabilitiesString;
        }
    }

    /**
     * Lists the connection types of the active network as an array string. The legacy NetworkInfo
     * type comes first, or ERROR when there is no active network. On API 23+ each transport
     * reported by NetworkCapabilities is added. The LinkedHashSet keeps insertion order and holds
     * each value once, so a type reported by both sources appears a single time.
     */
    public static String getNetworkConnectionType(Context context) {
        ConnectivityManager cm;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                int connType = NETWORK_CONNECTION_TYPE.ERROR.getValue();
                return T_StaticDefaultValues.getDefaultStructString(1, String.valueOf(connType));
            }
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Exception getting connection network type " + e.getMessage(), e);
            int connType = NETWORK_CONNECTION_TYPE.ERROR.getValue();
            return T_StaticDefaultValues.getDefaultStructString(1, String.valueOf(connType));
        }

        Set<Integer> connTypes = new LinkedHashSet<Integer>();
        // Backward Compatibility
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            connTypes.add(NETWORK_CONNECTION_TYPE.ERROR.getValue());
        } else {
            connTypes.add(NETWORK_CONNECTION_TYPE.getNetworkConnectionTypeEnum(networkInfo.getType()).getValue());
        }
        // Exact connection types
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return TUUtilityFunctions.getSetAsArrayString(connTypes);
        }

        final NetworkCapabilities netCapabilities;
        try {
            netCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Exception getting getNetworkCapabilities " + e.getMessage(), e);
            return TUUtilityFunctions.getSetAsArrayString(connTypes);
        }

        if (netCapabilities == null) {
            return TUUtilityFunctions.getSetAsArrayString(connTypes);
        }

        if (netCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            connTypes.add(NETWORK_CONNECTION_TYPE.TYPE_MOBILE.getValue());
        }
        if (netCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            connTypes.add(NETWORK_CONNECTION_TYPE.TYPE_WIFI.getValue());
        }
        if (netCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            connTypes.add(NETWORK_CONNECTION_TYPE.TYPE_BLUETOOTH.getValue());
        }
        if (netCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            connTypes.add(NETWORK_CONNECTION_TYPE.TYPE_VPN.getValue());
        }
        if (netCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            connTypes.add(NETWORK_CONNECTION_TYPE.TYPE_ETHERNET.getValue());
        }
        if (netCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
            connTypes.add(NETWORK_CONNECTION_TYPE.TYPE_WIFI_AWARE.getValue());
        }
        if (netCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
            connTypes.add(NETWORK_CONNECTION_TYPE.TYPE_LOWPAN.getValue());
        }
        if (netCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_USB)) {
            connTypes.add(NETWORK_CONNECTION_TYPE.TYPE_USB.getValue());
        }

        return TUUtilityFunctions.getSetAsArrayString(connTypes);
    }

    /**
     * Reports whether the current network is metered. API 21 and 22 search all networks for the
     * first one matching connState with internet; API 23+ use the active network. A network is
     * metered unless it has NOT_METERED or TEMPORARILY_NOT_METERED. No network, no manager or any
     * exception gives UNKNOWN, and platforms below API 21 give NOT_PERFORMED.
     */
    public static int getNetworkMeterednessStatus(Context context, TUConnectivityState connState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null)
                    return TUEnums.METEREDNESS_STATUS.UNKNOWN.getValue();
                NetworkCapabilities nc;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Network[] networks = cm.getAllNetworks();
                    if (networks == null)
                        return TUEnums.METEREDNESS_STATUS.UNKNOWN.getValue();
                    nc = null;
                    for (Network network : networks) {
                        nc = cm.getNetworkCapabilities(network);
                        if (nc != null) {
                            if (isActiveNetworkWithConnectionToInternet(nc, connState)) {
                                break;
                            }
                            // nc is cleared for each network that does not match, so a loop that
                            // finds nothing ends with null rather than the last network's
                            // capabilities.
                            nc = null;
                        }
                    }
                } else {
                    nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
                }
                if (nc == null)
                    return TUEnums.METEREDNESS_STATUS.UNKNOWN.getValue();
                if (!nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                        && !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED)) {
                    return TUEnums.METEREDNESS_STATUS.METERED.getValue();
                }
                return TUEnums.METEREDNESS_STATUS.NOT_METERED.getValue();
            } catch (Exception e) {
                return TUEnums.METEREDNESS_STATUS.UNKNOWN.getValue();
            }
        }
        return TUEnums.METEREDNESS_STATUS.NOT_PERFORMED.getValue();
    }

    /**
     * On API 29+ returns the SIM-specific carrier ID name when the SIM is ready; a missing name, a
     * SIM that is not ready or a null manager gives the error code. Older platforms give
     * test-not-performed.
     */
    public static String getSpecificCarrierName(TelephonyManager telephonyManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(telephonyManager == null ) return T_StaticDefaultValues.getDefaultErrorCodeString();
            CharSequence carrierIdName = null;
            if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                carrierIdName = telephonyManager.getSimSpecificCarrierIdName();
            }
            return carrierIdName != null ? carrierIdName.toString() : T_StaticDefaultValues.getDefaultErrorCodeString();
        } else {
            return T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        }
    }

    @SuppressLint("NewApi")
    public static int getCarrierId(TelephonyManager telephonyManager, boolean isSpecificCarrierId, int minSdkVersion) {
        int carrierId = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        if (Build.VERSION.SDK_INT >= minSdkVersion) {
            if (telephonyManager == null) return T_StaticDefaultValues.getDefaultErrorCode();
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                carrierId = isSpecificCarrierId ? telephonyManager.getSimSpecificCarrierId() : telephonyManager.getSimCarrierId();
            }
            if (carrierId == TelephonyManager.UNKNOWN_CARRIER_ID) {
                carrierId = T_StaticDefaultValues.getDefaultErrorCode();
            }
        }
        return carrierId;
    }

    /**
     * Returns the SIM's group identifier level 1 when allowed and the SIM is ready. When not
     * allowed it returns test-not-performed, and a null manager gives the error code. When the SIM
     * is not ready, the test-not-performed string goes through getValidGroupIdLevel1. A null or
     * empty identifier from the SIM becomes the error code.
     */
    @SuppressLint("MissingPermission")
    public static String getGroupIdLevel1(TelephonyManager telephonyManager, boolean isOperationAllowed) {
        String groupIdLevel1 = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        if (!isOperationAllowed) {
            return groupIdLevel1;
        }
        if (telephonyManager == null) {
            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }

        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            groupIdLevel1 = telephonyManager.getGroupIdLevel1();
        }

        return getValidGroupIdLevel1(groupIdLevel1);
    }

    public static String getValidGroupIdLevel1(String groupIdLevel1) {
        if (groupIdLevel1 == null || groupIdLevel1.isEmpty()) {
            return T_StaticDefaultValues.getDefaultErrorCodeString();
        }
        return groupIdLevel1;
    }

    /**
     * Converts the cell info list into at most 10 TUVisibleCellInfo records, one for each
     * supported cell that shouldSkipCellCollection keeps. Each branch reads the identity (operator
     * codes, CID, LAC and type-specific IDs) and then the signal metrics, gating each getter on
     * the platform level that provides it. A null or empty list returns null, not an empty list,
     * and the configuration can limit collection to registered cells.
     */
    public static List<TUVisibleCellInfo> getVisibleCells(Context context, TUConnectionTechnology networkTech, TelephonyManager telephonyManager, List<CellInfo> list) {

        List<TUVisibleCellInfo> tuVisibleCellInfoList = null;
        if (list == null || list.isEmpty()) {
            return tuVisibleCellInfoList;
        }
        tuVisibleCellInfoList = new ArrayList<>();
        // CDMA status comes from the current connection technology, not from each cell. It relaxes
        // the MCC test in shouldSkipCellCollection for every cell in the list.
        boolean isCdmaCell = isCdmaConnection(networkTech);
        // The cap is checked after each entry that reaches the end of the loop body, so the scan
        // stops once 10 cells are kept; skipped cells do not count.
        int maxCellInfoSizeRestriction = 10;
        for (final CellInfo cellInfo : list) {
            if(TNAT_INTERNAL_Globals.getConfiguration().sciCollectOnlyRegisteredCells && !cellInfo.isRegistered()) continue;
            if (cellInfo instanceof CellInfoLte) {
                final String lteMCC;
                final String lteMNC;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    CellInfoLte lteCell = (CellInfoLte) cellInfo;
                    lteMCC = lteCell.getCellIdentity().getMccString();
                    lteMNC = lteCell.getCellIdentity().getMncString();
                } else {
                    CellInfoLte lteCell = (CellInfoLte) cellInfo;
                    lteMCC = String.valueOf(lteCell.getCellIdentity().getMcc());
                    lteMNC = String.valueOf(lteCell.getCellIdentity().getMnc());
                }
                final long lteCid = ((CellInfoLte) cellInfo).getCellIdentity().getCi();
                final int lteCellLac = ((CellInfoLte) cellInfo).getCellIdentity().getTac();

                NETWORK_CLASS cellClass = NETWORK_CLASS._4G;
                if (!shouldSkipCellCollection(isCdmaCell, lteMCC, lteMNC,
                        lteCid, lteCellLac, cellClass)) {
                    // Registration is stored as 1 for a registered cell and 0 for a neighbour.
                    TUVisibleCellInfo tuVisibleCellInfo = new TUVisibleCellInfo(cellClass, lteCid, lteCellLac, lteMCC, lteMNC, cellInfo.isRegistered() ? 1 : 0);

                    tuVisibleCellInfo.setPci(((CellInfoLte) cellInfo).getCellIdentity().getPci(), cellClass);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                        tuVisibleCellInfo.setBandwidth(((CellInfoLte) cellInfo).getCellIdentity().getBandwidth());
                    }
                    setCellConnectionStatus(tuVisibleCellInfo, cellInfo);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        tuVisibleCellInfo.setRfcn(((CellInfoLte) cellInfo).getCellIdentity().getEarfcn());
                    }
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        tuVisibleCellInfo.setCellBands(((CellInfoLte) cellInfo).getCellIdentity().getBands());
                        tuVisibleCellInfo.setPlmnList(((CellInfoLte) cellInfo).getCellIdentity().getAdditionalPlmns());
                        // Closed subscriber group details are recorded on API 30+ only when the
                        // cell reports a group.
                        ClosedSubscriberGroupInfo info = ((CellInfoLte) cellInfo).getCellIdentity().getClosedSubscriberGroupInfo();
                        if (info != null) {
                            tuVisibleCellInfo.setCsgIdentity(info.getCsgIdentity());
                            tuVisibleCellInfo.setCsgRestriction(info.getCsgIndicator());
                            tuVisibleCellInfo.setCsgHnbName(info.getHomeNodebName());
                        }

                    }

                    CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                    // Signal strength starts as getDbm and is overwritten with the LTE RSSI on API
                    // 29+.
                    tuVisibleCellInfo.setSignalStrength(cellSignalStrengthLte.getDbm());
                    tuVisibleCellInfo.setAsu(cellSignalStrengthLte.getAsuLevel());
                    tuVisibleCellInfo.setLevel(cellSignalStrengthLte.getLevel());
                    tuVisibleCellInfo.setTa(cellSignalStrengthLte.getTimingAdvance(), cellClass);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        tuVisibleCellInfo.setCqi(cellSignalStrengthLte.getCqi());
                        tuVisibleCellInfo.setRsrp(cellSignalStrengthLte.getRsrp());
                        tuVisibleCellInfo.setRsrq(cellSignalStrengthLte.getRsrq());
                        tuVisibleCellInfo.setRssnr(cellSignalStrengthLte.getRssnr());
                    }
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        tuVisibleCellInfo.setSignalStrength(cellSignalStrengthLte.getRssi());
                    }
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        tuVisibleCellInfo.setCqiTableIndex(cellSignalStrengthLte.getCqiTableIndex());
                    }
                    tuVisibleCellInfoList.add(tuVisibleCellInfo);
                }
            } else if (cellInfo instanceof CellInfoWcdma) {
                final String wcdmaMCC;
                final String wcdmaMNC;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    CellInfoWcdma wcdmaCell = (CellInfoWcdma) cellInfo;
                    wcdmaMCC = wcdmaCell.getCellIdentity().getMccString();
                    wcdmaMNC = wcdmaCell.getCellIdentity().getMncString();
                } else {
                    CellInfoWcdma wcdmaCell = (CellInfoWcdma) cellInfo;
                    wcdmaMCC = String.valueOf(wcdmaCell.getCellIdentity().getMcc());
                    wcdmaMNC = String.valueOf(wcdmaCell.getCellIdentity().getMnc());
                }
                final long wcdmaCid = ((CellInfoWcdma) cellInfo).getCellIdentity().getCid();
                final int wcdmaCellLac = ((CellInfoWcdma) cellInfo).getCellIdentity().getLac();

                NETWORK_CLASS cellClass = NETWORK_CLASS._3G;
                if (!shouldSkipCellCollection(isCdmaCell, wcdmaMCC, wcdmaMNC, wcdmaCid, wcdmaCellLac, cellClass)) {
                    TUVisibleCellInfo tuVisibleCellInfo = new TUVisibleCellInfo(cellClass, wcdmaCid, wcdmaCellLac, wcdmaMCC, wcdmaMNC, cellInfo.isRegistered() ? 1 : 0);
                    tuVisibleCellInfo.setPsc(((CellInfoWcdma) cellInfo).getCellIdentity().getPsc());
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        tuVisibleCellInfo.setRfcn(((CellInfoWcdma) cellInfo).getCellIdentity().getUarfcn());
                    }
                    setCellConnectionStatus(tuVisibleCellInfo, cellInfo);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        tuVisibleCellInfo.setPlmnList(((CellInfoWcdma) cellInfo).getCellIdentity().getAdditionalPlmns());
                        ClosedSubscriberGroupInfo info = ((CellInfoWcdma) cellInfo).getCellIdentity().getClosedSubscriberGroupInfo();
                        if (info != null) {
                            tuVisibleCellInfo.setCsgIdentity(info.getCsgIdentity());
                            tuVisibleCellInfo.setCsgRestriction(info.getCsgIndicator());
                            tuVisibleCellInfo.setCsgHnbName(info.getHomeNodebName());
                        }
                    }
                    CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                    // WCDMA metrics go through the version-dependent helpers, which may return
                    // test-not-performed or the error code where the platform has no getter or
                    // parsing fails.
                    tuVisibleCellInfo.setSignalStrength(getRssiForWCDMACell(cellSignalStrengthWcdma));
                    tuVisibleCellInfo.setEcno(getEcnoForWCDMACell(cellSignalStrengthWcdma));
                    tuVisibleCellInfo.setRscp(getRscpForWCDMACell(cellSignalStrengthWcdma));
                    tuVisibleCellInfo.setAsu(cellSignalStrengthWcdma.getAsuLevel());
                    tuVisibleCellInfo.setLevel(cellSignalStrengthWcdma.getLevel());
                    tuVisibleCellInfoList.add(tuVisibleCellInfo);
                }
            } else if (cellInfo instanceof CellInfoGsm) {
                final String gsmMCC;
                final String gsmMNC;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    CellInfoGsm gsmCell = (CellInfoGsm) cellInfo;
                    gsmMCC = gsmCell.getCellIdentity().getMccString();
                    gsmMNC = ((CellInfoGsm) cellInfo).getCellIdentity().getMncString();
                } else {
                    CellInfoGsm gsmCell = (CellInfoGsm) cellInfo;
                    gsmMCC = String.valueOf(gsmCell.getCellIdentity().getMcc());
                    gsmMNC = String.valueOf(gsmCell.getCellIdentity().getMnc());
                }
                final long gsmCellCid = ((CellInfoGsm) cellInfo).getCellIdentity().getCid();
                final int gsmCellLac = ((CellInfoGsm) cellInfo).getCellIdentity().getLac();

                NETWORK_CLASS cellClass = NETWORK_CLASS._2G;
                if (!shouldSkipCellCollection(isCdmaCell, gsmMCC, gsmMNC, gsmCellCid, gsmCellLac, cellClass)) {
                    TUVisibleCellInfo tuVisibleCellInfo = new TUVisibleCellInfo(cellClass, gsmCellCid, gsmCellLac, gsmMCC, gsmMNC, cellInfo.isRegistered() ? 1 : 0);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        tuVisibleCellInfo.setRfcn(((CellInfoGsm) cellInfo).getCellIdentity().getArfcn());
                        tuVisibleCellInfo.setBsic(((CellInfoGsm) cellInfo).getCellIdentity().getBsic());
                    }
                    setCellConnectionStatus(tuVisibleCellInfo, cellInfo);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        tuVisibleCellInfo.setPlmnList(((CellInfoGsm) cellInfo).getCellIdentity().getAdditionalPlmns());
                    }
                    CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                    tuVisibleCellInfo.setSignalStrength(cellSignalStrengthGsm.getDbm());
                    tuVisibleCellInfo.setAsu(cellSignalStrengthGsm.getAsuLevel());
                    tuVisibleCellInfo.setLevel(cellSignalStrengthGsm.getLevel());
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        tuVisibleCellInfo.setGsmBER(cellSignalStrengthGsm.getBitErrorRate());
                    }
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
                        tuVisibleCellInfo.setTa(cellSignalStrengthGsm.getTimingAdvance(), cellClass);
                    }
                    tuVisibleCellInfoList.add(tuVisibleCellInfo);
                }
            } else if (cellInfo instanceof CellInfoCdma) {
                // CDMA has no MCC, so test-not-performed is used, and the system ID stands as the
                // MNC, matching setCDMACell.
                final String cdmaCellMCC = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
                final String cdmaCellMNC;

                final CellInfoCdma cdmaCellInfo = (CellInfoCdma) cellInfo;
                cdmaCellMNC = String.valueOf(cdmaCellInfo.getCellIdentity().getSystemId());
                // cdmaLac holds the base station ID and cdmaCell the network ID. They are passed
                // in the CID and LAC positions respectively, both to the skip test and to the
                // record.
                final long cdmaLac = cdmaCellInfo.getCellIdentity().getBasestationId();
                final int cdmaCell = cdmaCellInfo.getCellIdentity().getNetworkId();
                // CDMA cells are dropped without a TelephonyManager, because the EV-DO choice
                // below needs the current network type.
                if (telephonyManager == null) continue;
                final NETWORK_CLASS cellClass = NETWORK_CLASS.CDMA;
                if (!shouldSkipCellCollection(isCdmaCell, cdmaCellMCC, cdmaCellMNC, cdmaLac, cdmaCell, cellClass)) {
                    // Extra check for CDMA, skip CDMA stations with no LAC and CID and SYSTEM ID
                    if (cdmaLac == 0 && cdmaCell == 0 && cdmaCellInfo.getCellIdentity().getSystemId() == 0) {
                        continue;
                    }
                    TUVisibleCellInfo tuVisibleCellInfo = new TUVisibleCellInfo(cellClass, cdmaLac, cdmaCell, cdmaCellMCC, cdmaCellMNC, cellInfo.isRegistered() ? 1 : 0);
                    CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                    tuVisibleCellInfo.setSignalStrength(cellSignalStrengthCdma.getDbm());
                    tuVisibleCellInfo.setAsu(cellSignalStrengthCdma.getAsuLevel());
                    tuVisibleCellInfo.setLevel(cellSignalStrengthCdma.getLevel());
                    TUConnectionTechnology tech = TUConnectionTechnology.fromRepNumber(getNetworkType(context, telephonyManager));
                    boolean isEvdo = false;
                    // EV-DO technologies take SNR and Ec/Io from the EV-DO getters; other CDMA
                    // uses the 1x Ec/Io and leaves the SNR unset.
                    if (tech == TUConnectionTechnology.EVDO0 || tech == TUConnectionTechnology.EVDOA || tech == TUConnectionTechnology.EVDOB) {
                        isEvdo = true;
                    }
                    if (isEvdo) {
                        // Only SNR values from 0 to 8 are stored; a reading of 9 leaves the field
                        // at its default.
                        int evdoSnr = cellSignalStrengthCdma.getEvdoSnr();
                        if (evdoSnr >= 0 && evdoSnr <= 8)  // Make sure we got a valid SNR reading
                            tuVisibleCellInfo.setEvdoSNR(evdoSnr);
                    }
                    tuVisibleCellInfo.setEcio(isEvdo ? cellSignalStrengthCdma.getEvdoEcio() : cellSignalStrengthCdma.getCdmaEcio());
                    setCellConnectionStatus(tuVisibleCellInfo, cellInfo);
                    tuVisibleCellInfoList.add(tuVisibleCellInfo);
                }
            } else if( Build.VERSION.SDK_INT > Build.VERSION_CODES.P && cellInfo instanceof CellInfoTdscdma ) {
                CellInfoTdscdma tdscdma = (CellInfoTdscdma) cellInfo;
                final String mcc = tdscdma.getCellIdentity().getMccString();
                final String mnc = tdscdma.getCellIdentity().getMncString();
                final long cell = tdscdma.getCellIdentity().getCid();
                final int lac = tdscdma.getCellIdentity().getLac();

                final NETWORK_CLASS cellClass = NETWORK_CLASS.TD_SCDMA;
                if (!shouldSkipCellCollection(isCdmaCell, mcc, mnc, cell, lac, cellClass)) {
                    TUVisibleCellInfo tuVisibleCellInfo = new TUVisibleCellInfo(cellClass, cell, lac, mcc, mnc, cellInfo.isRegistered() ? 1 : 0);
                    tuVisibleCellInfo.setCpid(tdscdma.getCellIdentity().getCpid());
                    tuVisibleCellInfo.setRfcn(tdscdma.getCellIdentity().getUarfcn());
                    setCellConnectionStatus(tuVisibleCellInfo, cellInfo);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        tuVisibleCellInfo.setPlmnList(tdscdma.getCellIdentity().getAdditionalPlmns());
                        ClosedSubscriberGroupInfo info = tdscdma.getCellIdentity().getClosedSubscriberGroupInfo();
                        if (info != null) {
                            tuVisibleCellInfo.setCsgIdentity(info.getCsgIdentity());
                            tuVisibleCellInfo.setCsgRestriction(info.getCsgIndicator());
                            tuVisibleCellInfo.setCsgHnbName(info.getHomeNodebName());
                        }
                    }
                    CellSignalStrengthTdscdma cssTdscdma = tdscdma.getCellSignalStrength();
                    // TD-SCDMA RSSI is read by name through getCellSignal, which gives the error
                    // code if the getter is missing or returns a sentinel.
                    int rssi = getCellSignal(null, cssTdscdma, "getRssi");
                    tuVisibleCellInfo.setSignalStrength(rssi);
                    tuVisibleCellInfo.setAsu(cssTdscdma.getAsuLevel());
                    tuVisibleCellInfo.setLevel(cssTdscdma.getLevel());
                    tuVisibleCellInfo.setRscp( cssTdscdma.getRscp() == Integer.MAX_VALUE ? T_StaticDefaultValues.getDefaultErrorCode() : cssTdscdma.getRscp() );
                    tuVisibleCellInfoList.add(tuVisibleCellInfo);
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && cellInfo instanceof CellInfoNr) {
                CellInfoNr nr = (CellInfoNr) cellInfo;
                final String mcc = ((CellIdentityNr) nr.getCellIdentity()).getMccString();
                final String mnc = ((CellIdentityNr) nr.getCellIdentity()).getMncString();
                final long cell = ((CellIdentityNr) nr.getCellIdentity()).getNci();
                final int lac = ((CellIdentityNr) nr.getCellIdentity()).getTac();

                final NETWORK_CLASS cellClass = NETWORK_CLASS._5G;
                if (shouldSkipCellCollection(isCdmaCell, mcc, mnc, cell, lac, cellClass)) {
                    continue;
                }
                TUVisibleCellInfo tuVisibleCellInfo = new TUVisibleCellInfo(cellClass, cell, lac, mcc, mnc, cellInfo.isRegistered()? 1 : 0);
                int pci = ((CellIdentityNr) nr.getCellIdentity()).getPci();
                tuVisibleCellInfo.setPci( pci, cellClass );
                tuVisibleCellInfo.setRfcn(((CellIdentityNr) nr.getCellIdentity()).getNrarfcn());
                setCellConnectionStatus(tuVisibleCellInfo, cellInfo);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    tuVisibleCellInfo.setCellBands(((CellIdentityNr) nr.getCellIdentity()).getBands());
                    tuVisibleCellInfo.setPlmnList(((CellIdentityNr) nr.getCellIdentity()).getAdditionalPlmns());
                }
                CellSignalStrengthNr cssNr = (CellSignalStrengthNr) nr.getCellSignalStrength();
                tuVisibleCellInfo.setSignalStrength(cssNr.getDbm());
                tuVisibleCellInfo.setAsu(cssNr.getAsuLevel());
                tuVisibleCellInfo.setLevel(cssNr.getLevel());
                tuVisibleCellInfo.setCsiRsrp(cssNr.getCsiRsrp());
                tuVisibleCellInfo.setCsiRsrq(cssNr.getCsiRsrq());
                tuVisibleCellInfo.setCsiSinr(cssNr.getCsiSinr());
                tuVisibleCellInfo.setSsRsrp(cssNr.getSsRsrp());
                tuVisibleCellInfo.setSsRsrq(cssNr.getSsRsrq());
                tuVisibleCellInfo.setSsSinr(cssNr.getSsSinr());
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    tuVisibleCellInfo.setCsiCqiTableIndex(cssNr.getCsiCqiTableIndex());
                    // Whitespace is removed from the CQI report's text, so a report printed as
                    // "[1, 2]" is stored as "[1,2]".
                    tuVisibleCellInfo.setCsiCqiReport(cssNr.getCsiCqiReport().toString().replaceAll("\\s+",""));
                }
                tuVisibleCellInfoList.add(tuVisibleCellInfo);
            }
            if (tuVisibleCellInfoList.size() == maxCellInfoSizeRestriction) {
                break;
            }
        }
        return tuVisibleCellInfoList;
    }

    /**
     * Helper function that makes a sanity check on the connectionTech, comparing the technology to the connected cellClass.
     * If they match/correspond the original technology is returned, else the technology will be set to UNKNOWN
     *
     * @param cellType The network cellClass
     * @param connectionTech The technology to verify
     * @return An integer representing the correct or decided upon technology
     */
    public static int mobileTechSanityCheck(NETWORK_CLASS cellType, int connectionTech) {
        int toReturn;

        // NR technology is reclassified by cell type: an LTE cell gives FIVEG_LTE, a 5G cell keeps
        // NR_5G, and any other cell type, including UNKNOWN, gives FIVEG_UNKNOWN.
        if (connectionTech == TUConnectionTechnology.NR_5G.getRepNumber()) {
            if( cellType == NETWORK_CLASS._4G )
                toReturn = TUConnectionTechnology.FIVEG_LTE.getRepNumber();
            else if( cellType != NETWORK_CLASS._5G )
                toReturn = TUConnectionTechnology.FIVEG_UNKNOWN.getRepNumber();
            else
                toReturn = connectionTech;
        } else if (connectionTech == TUConnectionTechnology.UNKNOWN.getRepNumber() || cellType == NETWORK_CLASS.UNKNOWN) {
            // An unknown technology or an unknown cell type cannot be cross-checked, so the
            // technology is kept as given.
            toReturn = connectionTech;
        } else {
            NETWORK_CLASS technologyNetworkType =
                    NETWORK_CLASS.getNetworkClassFromTechnology(TUConnectionTechnology.fromRepNumber(connectionTech));
            // For example LTE technology reported with a 3G cell becomes UNKNOWN, while LTE with a
            // 4G cell is kept.
            if(technologyNetworkType != cellType) {
                toReturn = TUConnectionTechnology.UNKNOWN.getRepNumber();
            }
            else {
                toReturn = connectionTech;
            }
        }

        return toReturn;
    }

    /*
            Get secondary cell detail if it exists
        */
    public static TTQoSSecondaryCellResult setAllSecondaryCellInfo(List<CellInfo> cellInfoList, TUServiceState serviceStateData) {
        // Fills the NR secondary cell of a non-standalone connection. Nothing is collected below
        // API 29, when the last network class was already 5G, or when service state does not show
        // NR connected; those cases return a default result. Once collection applies, the result
        // starts from errorResult, so a list without NR reports an error rather than a default.
        TTQoSSecondaryCellResult result = new TTQoSSecondaryCellResult();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || TNAT_INTERNAL_Globals.getLastNetworkClass() == NETWORK_CLASS._5G || serviceStateData == null || !serviceStateData.isNrStateConnected())
            return result;
        result = TTQoSSecondaryCellResult.errorResult();
        CellInfoNr cellInfoNr = getSecondaryCellInfoNr(cellInfoList);
        if (cellInfoNr == null)
            return result;

        CellIdentityNr cellIdentity = (CellIdentityNr) cellInfoNr.getCellIdentity();

        result.setSecondaryCellCID(cellIdentity.getNci(), NETWORK_CLASS._5G);
        result.setSecondaryCellLAC(cellIdentity.getTac(), NETWORK_CLASS._5G);

        int pci = cellIdentity.getPci();
        // The PCI is checked against the 5G range, and a value outside it is stored as the error
        // code.
        pci = TUVisibleCellInfo.isValidPci(pci, NETWORK_CLASS._5G) ? pci : T_StaticDefaultValues.getDefaultErrorCode();
        result.setSecondaryCellPCI(pci);

        result.setSecondaryCellChannel(cellIdentity.getNrarfcn());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            result.setSecondaryCellBands(cellIdentity.getBands());
            result.setSecondaryCellAdditionalPLMNs(cellIdentity.getAdditionalPlmns());
        }

        // The connection status and the 5G type are recorded so the result describes the NR cell
        // even when it is not the primary serving cell.
        result.setSecondaryCellConnectionStatus(CELL_CONNECTION_STATUS.fromConnectionStatusConstant(cellInfoNr.getCellConnectionStatus()));
        result.setSecondaryCellType(NETWORK_CLASS._5G);

        result.setSecondaryCellMCCTowerString(cellIdentity.getMccString());
        result.setSecondaryCellMNCTowerString(cellIdentity.getMncString());

        return result;
    }

    @SuppressLint("NewApi")
    public static CellInfoNr getSecondaryCellInfoNr(final List<CellInfo> cellInfoListAll) {
        // Picks an NR entry from the cell list. It returns the first entry whose "MCC|MNC" equals
        // the last connection's value stored in the globals, or else the first NR entry seen; it
        // returns null when the list has no NR entry. With entries for 310|260 and 311|480 and a
        // stored "311|480", the second entry is returned.
        CellInfoNr toReturn = null;
        if (cellInfoListAll != null && !cellInfoListAll.isEmpty()) {
            for (final CellInfo cellInfo : cellInfoListAll) {
                if (cellInfo instanceof CellInfoNr) {
                    CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
                    if (toReturn == null) {
                        toReturn = cellInfoNr;
                    }

                    CellIdentityNr identity = (CellIdentityNr) cellInfoNr.getCellIdentity();
                    String currentMCCMNCTower = identity.getMccString() + "|" + identity.getMncString();
                    if (currentMCCMNCTower.equals(TNAT_INTERNAL_Globals.getLastConnMCCMNC())) {
                        toReturn = cellInfoNr;
                        break;
                    }
                }
            }
        }
        return toReturn;
    }

    /**
     * Reads the preferred network mode from the global settings key and maps it to the SDK value.
     * API 30+ report NOT_PERFORMED, and a missing or unreadable setting gives ERROR.
     */
    public static int getPreferredNetworkMode(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PREFERRED_NETWORK_MODE.NOT_PERFORMED.getValue();
        }
        try {
            final int preferredNetworkMode =
                    Settings.Global.getInt(context.getContentResolver(), "preferred_network_mode");

            final PREFERRED_NETWORK_MODE preferredNetworkModeEnum =
                    PREFERRED_NETWORK_MODE.getPreferredNetworkModeEnum(preferredNetworkMode);

            return preferredNetworkModeEnum.getValue();
        } catch (final Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG, "Exception getting preferred network type " + e.getMessage(), e);
            return PREFERRED_NETWORK_MODE.ERROR.getValue();
        }
    }

    /**
     * Fills the LTE fields of a TUSignalStrength from the whole SignalStrength and, when given,
     * the serving cell's CellSignalStrengthLte. Below API 29 it reads named SignalStrength getters
     * by reflection, replaces each invalid reading from the cell object, and records RSRP as RSSI.
     * From API 29 it uses the first LTE entry of the SignalStrength, or the cell object, and reads
     * RSSI directly. Every field starts at the error code.
     */
    private static void populateLTESignalStrength(TUSignalStrength tuSignalStrength, SignalStrength signal, CellSignalStrengthLte cellSignalStrengthLte) {
        int rssi = T_StaticDefaultValues.getDefaultErrorCode();
        int lteRsPwr = T_StaticDefaultValues.getDefaultErrorCode();
        int lteQrsPwr = T_StaticDefaultValues.getDefaultErrorCode();
        int rssnr = T_StaticDefaultValues.getDefaultErrorCode();
        int lteCqi = T_StaticDefaultValues.getDefaultErrorCode();
        int lteTa = T_StaticDefaultValues.getDefaultErrorCode();
        int asu = T_StaticDefaultValues.getDefaultErrorCode();
        int level = T_StaticDefaultValues.getDefaultErrorCode();
        String signalRaw = T_StaticDefaultValues.getDefaultErrorCodeString();
        int lteCqiTableIndex = T_StaticDefaultValues.getDefaultErrorCode();

        List<CellSignalStrengthLte> cellSignalStrengthList = null;
        CellSignalStrengthLte nrLte = null;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (signal != null) {
                rssnr = getCellSignal(signal, null, "getLteRssnr");
                lteRsPwr = getCellSignal(signal, null, "getLteRsrp");
                lteQrsPwr = getCellSignal(signal, null, "getLteRsrq");
                lteCqi = getCellSignal(signal, null, "getLteCqi");
                // Level and ASU come from SignalStrength only when there is no cell object; with
                // one, they are read from the cell object below.
                if (cellSignalStrengthLte == null) {
                    level = getCellSignal(signal, null, "getLevel");
                    asu = getCellSignal(signal, null, "getLteAsuLevel");
                }
                signalRaw = signal.toString();
            }

            if (cellSignalStrengthLte != null) {
                // Each reflective reading that fails its validity check is taken from the cell
                // object instead. RSRP falls back to getDbm; RSRQ and CQI use direct getters on
                // API 26+. Before API 26, RSRQ uses reflection and CQI stays the error code.
                if (!TUSignalStrength.isValidRsrp(lteRsPwr)) {
                    lteRsPwr = cellSignalStrengthLte.getDbm();
                }
                if (!TUSignalStrength.isValidRsrq(lteQrsPwr)) {
                    lteQrsPwr = (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) ?
                            cellSignalStrengthLte.getRsrq() :
                            getCellSignal(null, cellSignalStrengthLte, "getRsrq");
                }
                if (!TUSignalStrength.isValidCqi(lteCqi)) {
                    lteCqi = (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) ?
                            cellSignalStrengthLte.getCqi() :
                            T_StaticDefaultValues.getDefaultErrorCode();
                }
                // The raw text prefers the whole SignalStrength and uses the cell object's text
                // only when no SignalStrength was given.
                if( signal == null )
                    signalRaw = cellSignalStrengthLte.toString();

                asu = cellSignalStrengthLte.getAsuLevel();
                level = cellSignalStrengthLte.getLevel();
            }

            // On these versions the rsrp is reported as rssi
            rssi = lteRsPwr;
        }
        else {
            if (signal != null) {
                cellSignalStrengthList = signal.getCellSignalStrengths(CellSignalStrengthLte.class);
                if(cellSignalStrengthList != null && !cellSignalStrengthList.isEmpty() )
                {
                    // This takes element 0 of the LTE-only list; the LTE values below are read from it.
                    CellSignalStrength cellSignalStrength = cellSignalStrengthList.get(0);
                    nrLte = (CellSignalStrengthLte) cellSignalStrength;
                    rssnr = nrLte.getRssnr();
                }
            }

            // When the SignalStrength has no LTE entry, or none was given, the serving cell's own
            // values are used.
            if( nrLte == null && cellSignalStrengthLte != null )
                nrLte = cellSignalStrengthLte;

            if (nrLte != null) {
                rssi = nrLte.getRssi();
                lteRsPwr = nrLte.getRsrp();
                lteQrsPwr = nrLte.getRsrq();
                lteCqi = nrLte.getCqi();
                asu = nrLte.getAsuLevel();
                level = nrLte.getLevel();
                signalRaw = nrLte.toString();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    lteCqiTableIndex = nrLte.getCqiTableIndex();
                }
            }
        }

        // Timing advance exists only on the cell object, so without one it stays the error code.
        // It is then range-checked for 4G before being stored.
        lteTa = (cellSignalStrengthLte != null) ? cellSignalStrengthLte.getTimingAdvance() : lteTa;

        tuSignalStrength.setRssi(rssi);
        tuSignalStrength.setRsrp(lteRsPwr);
        tuSignalStrength.setRsrq(lteQrsPwr);
        tuSignalStrength.setRssnr(rssnr);
        tuSignalStrength.setCqi(lteCqi);
        lteTa = TUSignalStrength.isValidTa(lteTa, NETWORK_CLASS._4G) ? lteTa : T_StaticDefaultValues.getDefaultErrorCode();
        tuSignalStrength.setTa(lteTa);
        tuSignalStrength.setLevel(level);
        tuSignalStrength.setAsu(asu);
        tuSignalStrength.setSignalRaw(signalRaw);
        tuSignalStrength.setCqiTableindex(lteCqiTableIndex);
    }

    @SuppressLint("NewApi")
    private static void populateNRSignalStrength(TUSignalStrength tuSignalStrength, CellSignalStrengthNr cssNr, boolean setSnrRaw, boolean isStandalone) {
        if( isStandalone ) {
            tuSignalStrength.setRssi(cssNr.getDbm());
            tuSignalStrength.setLevel(cssNr.getLevel());
            tuSignalStrength.setAsu(cssNr.getAsuLevel());
            tuSignalStrength.setCsiRsrp(cssNr.getCsiRsrp());
            tuSignalStrength.setCsiRsrq(cssNr.getCsiRsrq());
            tuSignalStrength.setCsiSinr(cssNr.getCsiSinr());
            if (setSnrRaw) {
                tuSignalStrength.setSignalRaw(cssNr.toString());
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                tuSignalStrength.setCsiCqiTableIndex(cssNr.getCsiCqiTableIndex());
                tuSignalStrength.setCsiCqiReport(cssNr.getCsiCqiReport());
            }
        }
        tuSignalStrength.setSsRsrp(cssNr.getSsRsrp());
        tuSignalStrength.setSsRsrq(cssNr.getSsRsrq());
        tuSignalStrength.setSsSinr(cssNr.getSsSinr());
    }

    /**
     * Fallback used when the cell info list supplied nothing. It reads values from the
     * SignalStrength alone. API 29+ chooses entries from getCellSignalStrengths by network class.
     * Older levels use the legacy per-technology getters and reflection, then clean up Ec/Io and
     * EV-DO SNR.
     */
    private static void getMobileSignalAlt(TUSignalStrength tuSignalStrength, SignalStrength signal, TUConnectionTechnology connType, TUServiceState serviceStateData) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            NETWORK_CLASS connectionClass = NETWORK_CLASS.getNetworkClassFromTechnology(connType);
            List<CellSignalStrength> cellSignalStrengths = signal.getCellSignalStrengths();
            if (cellSignalStrengths == null || cellSignalStrengths.isEmpty()) {
                return;
            }
            // Outside LTE and NR only element 0 of the list is used, and only when its class
            // matches the network class.
            switch (connectionClass) {
                case _4G:
                case _5G:
                    tuSignalStrength.setSignalRaw(signal.toString());
                    if( connType == TUConnectionTechnology.NR_5G ) {
                        // 5G SA with no LTE component
                        if( cellSignalStrengths.get(0) instanceof CellSignalStrengthNr )
                            populateNRSignalStrength(tuSignalStrength, (CellSignalStrengthNr) cellSignalStrengths.get(0), true, true );
                    } else {
                        // Any LTE entry triggers populateLTESignalStrength with no cell object,
                        // which then reads element 0 of the LTE-only list.
                        boolean foundLte = false;
                        // Search for LTE component and populate those values
                        for( CellSignalStrength strength : cellSignalStrengths ) {
                            if( strength instanceof CellSignalStrengthLte ) {
                                foundLte = true;
                                populateLTESignalStrength(tuSignalStrength, signal, null);
                                break;
                            }
                        }
                        if( !foundLte && connType == TUConnectionTechnology.FIVEG_UNKNOWN) {
                            // The "unknown" technology is for 5G NSA without LTE, assume this is 5G NSA and populate the values
                            if( cellSignalStrengths.get(0) instanceof CellSignalStrengthNr )
                                populateNRSignalStrength(tuSignalStrength, (CellSignalStrengthNr) cellSignalStrengths.get(0), true, true );
                            // This break leaves the switch, so NR non-standalone values are not
                            // added on top of the standalone-style values just written.
                            break;
                        }
                        // NSA: populate the NR component as well
                        if( serviceStateData != null && serviceStateData.isNrStateConnected() )
                            populateNRNSASignalStrength(tuSignalStrength, signal, null, null);
                    }
                    break;
                case TD_SCDMA:
                    if (cellSignalStrengths.get(0) instanceof CellSignalStrengthTdscdma) {
                        CellSignalStrengthTdscdma cellSignalStrength = (CellSignalStrengthTdscdma) cellSignalStrengths.get(0);
                        populateTDSCDMASignalStrength(tuSignalStrength, cellSignalStrength, true);
                    }
                    break;
                case _2G:
                    if (cellSignalStrengths.get(0) instanceof CellSignalStrengthGsm) {
                        CellSignalStrengthGsm cellSignalStrength = (CellSignalStrengthGsm) cellSignalStrengths.get(0);
                        populateGSMSignalStrength(tuSignalStrength, cellSignalStrength, true);
                    }
                    break;
                case _3G:
                    if (cellSignalStrengths.get(0) instanceof CellSignalStrengthWcdma) {
                        CellSignalStrengthWcdma cellSignalStrength = (CellSignalStrengthWcdma) cellSignalStrengths.get(0);
                        populateWCDMASignalStrength(tuSignalStrength, cellSignalStrength, true);
                    }
                    break;
                case CDMA:
                    if( cellSignalStrengths.get(0) instanceof CellSignalStrengthCdma ) {
                        CellSignalStrengthCdma cellSignalStrength = (CellSignalStrengthCdma) cellSignalStrengths.get(0);
                        populateCDMASignalStrength(tuSignalStrength, cellSignalStrength, connType, true );
                    }
                    break;
            }
        } else {
            // Path below API 29: CDMA and EV-DO use their dedicated getters. GSM-family readings
            // use getDbm by reflection, with the bit error rate added only on 2G. Anything else
            // gets the error code as RSSI.
            tuSignalStrength.setSignalRaw(signal.toString());
            if (connType == TUConnectionTechnology.CDMA ) {
                tuSignalStrength.setRssi(signal.getCdmaDbm());
                tuSignalStrength.setEcio(signal.getCdmaEcio());
            } else if( connType == TUConnectionTechnology.EVDO0 ||
                    connType == TUConnectionTechnology.EVDOA ||
                    connType == TUConnectionTechnology.EVDOB ) {
                tuSignalStrength.setRssi(signal.getEvdoDbm());
                tuSignalStrength.setEcio(signal.getEvdoEcio());
                tuSignalStrength.setEvdoSnr(signal.getEvdoSnr());
            } else if (signal.isGsm()) {
                tuSignalStrength.setRssi(getCellSignal(signal, null, "getDbm"));
                NETWORK_CLASS nwClass = NETWORK_CLASS.getNetworkClassFromTechnology(connType);
                if (nwClass == NETWORK_CLASS._2G) {
                    int gsmber = getGsmBER(signal, null);
                    tuSignalStrength.setGsmBer(gsmber);
                }
            } else {
                tuSignalStrength.setRssi(T_StaticDefaultValues.getDefaultErrorCode());
            }

            tuSignalStrength.setAsu(getCellSignal(signal, null, "getAsuLevel"));
            tuSignalStrength.setLevel(getCellSignal( signal, null, "getLevel"));

            if (tuSignalStrength.getEcio() == Integer.MAX_VALUE || tuSignalStrength.getEcio() == -2147483647) {
                tuSignalStrength.setEcio(T_StaticDefaultValues.getDefaultErrorCode());
            }

            // An EV-DO SNR written by the EV-DO branch is validated; the test-not-performed
            // default is left alone.
            if (tuSignalStrength.getEvdoSnr() != T_StaticDefaultValues.getDefaultTestNotPerformedCode() && !TUSignalStrength.isValidEvdoSnr(tuSignalStrength.getEvdoSnr()) ) {
                tuSignalStrength.setEvdoSnr(T_StaticDefaultValues.getDefaultErrorCode());
            }
        }
    }

    /**
     * Writes GSM RSSI, level, ASU and bit error rate, and on API 26+ the timing advance when it is
     * valid for 2G. getRaw adds the cell's text form.
     */
    private static void populateGSMSignalStrength(TUSignalStrength tuSignalStrength, CellSignalStrengthGsm cellSignalStrengthGsm, boolean getRaw) {
        tuSignalStrength.setRssi(cellSignalStrengthGsm.getDbm());
        tuSignalStrength.setLevel(cellSignalStrengthGsm.getLevel());
        tuSignalStrength.setAsu(cellSignalStrengthGsm.getAsuLevel());
        int gsmber = getGsmBER(null, cellSignalStrengthGsm);
        tuSignalStrength.setGsmBer(gsmber);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            int timingAdvance = cellSignalStrengthGsm.getTimingAdvance();
            tuSignalStrength.setTa(TUSignalStrength.isValidTa(timingAdvance, NETWORK_CLASS._2G) ? timingAdvance : T_StaticDefaultValues.getDefaultErrorCode());
        }
        if (getRaw)
            tuSignalStrength.setSignalRaw(cellSignalStrengthGsm.toString());
    }

    /**
     * Writes WCDMA values through the version-dependent helpers. Ec/No and RSCP may hold
     * test-not-performed on older platforms, and any of the three may hold the error code after a
     * parse failure.
     */
    private static void populateWCDMASignalStrength(TUSignalStrength tuSignalStrength, CellSignalStrengthWcdma cellSignalStrengthWcdma, boolean getRaw) {
        int rssi = getRssiForWCDMACell(cellSignalStrengthWcdma);
        tuSignalStrength.setRssi(rssi);
        int ecno = getEcnoForWCDMACell(cellSignalStrengthWcdma);
        tuSignalStrength.setEcno(ecno);
        tuSignalStrength.setLevel(cellSignalStrengthWcdma.getLevel());
        tuSignalStrength.setAsu(cellSignalStrengthWcdma.getAsuLevel());

        if (getRaw){
            tuSignalStrength.setSignalRaw(cellSignalStrengthWcdma.toString());
        }

        int rscp = getRscpForWCDMACell(cellSignalStrengthWcdma);
        tuSignalStrength.setRscp(rscp);
    }

    /**
     * RSSI is read by reflection. On API 29+ RSCP is read directly, with Integer.MAX_VALUE stored
     * as the error code.
     */
    private static void populateTDSCDMASignalStrength(TUSignalStrength tuSignalStrength, CellSignalStrengthTdscdma cssTdscdma, boolean getRaw) {
        int rssi = getCellSignal(null, cssTdscdma, "getRssi");
        tuSignalStrength.setRssi(rssi);
        tuSignalStrength.setLevel(cssTdscdma.getLevel());
        tuSignalStrength.setAsu(cssTdscdma.getAsuLevel());
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            int rscp = cssTdscdma.getRscp() == Integer.MAX_VALUE ? T_StaticDefaultValues.getDefaultErrorCode() : cssTdscdma.getRscp();
            tuSignalStrength.setRscp(rscp);
        }
        if (getRaw)
            tuSignalStrength.setSignalRaw(cssTdscdma.toString());
    }

    /**
     * Adds the NR part of a non-standalone connection. The NR entry comes from the cell info list
     * first, and otherwise from the SignalStrength components. Only the SS metrics are written,
     * because isStandalone is passed as false. Errors are logged, and the LTE values stay in
     * place.
     */
    private static void populateNRNSASignalStrength(TUSignalStrength tuSignalStrength, SignalStrength signal, String signalRaw, List<CellInfo> cellInfoListAll) {
        try {
            CellSignalStrengthNr cssNr = null;
            CellInfoNr cellInfoNR = getSecondaryCellInfoNr(cellInfoListAll);
            if (cellInfoNR != null)
                cssNr = (CellSignalStrengthNr) cellInfoNR.getCellSignalStrength();
            // A SignalStrength with only one component is not searched.
            if (cssNr == null && signal != null && signal.getCellSignalStrengths().size() > 1) {
                for (CellSignalStrength strength : signal.getCellSignalStrengths()) {
                    if (strength instanceof CellSignalStrengthNr) {
                        cssNr = (CellSignalStrengthNr) strength;
                        break;
                    }
                }
            }
            if (cssNr != null) {
                populateNRSignalStrength(tuSignalStrength, cssNr, signalRaw == null, false);
            }
        } catch ( final Exception e ) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Error while populating NR NSA signal strength vales: " + e.getMessage(), e);
        }
    }

    /**
     * Chooses 1x or EV-DO values according to the technology, or the generic getters for anything
     * else. A zero RSSI falls back to getDbm; for EVDOA, a 0 from getEvdoDbm is replaced by
     * getDbm. Extreme Ec/Io values and out-of-range EV-DO SNR become the error code, while an SNR
     * never read stays test-not-performed.
     */
    private static void populateCDMASignalStrength(TUSignalStrength tuSignalStrength, CellSignalStrengthCdma cellSignalStrength, TUConnectionTechnology connType, boolean getRaw) {

        int rssi = T_StaticDefaultValues.getDefaultErrorCode();
        int ecio = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        int snr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        int asu = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
        int level = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

        if( connType == TUConnectionTechnology.CDMA ) {
            rssi = cellSignalStrength.getCdmaDbm();
            ecio = cellSignalStrength.getCdmaEcio();
            level = cellSignalStrength.getCdmaLevel();
        }
        else if( connType == TUConnectionTechnology.EVDO0 ||
                connType == TUConnectionTechnology.EVDOA ||
                connType == TUConnectionTechnology.EVDOB ) {
            rssi = cellSignalStrength.getEvdoDbm();
            ecio = cellSignalStrength.getEvdoEcio();
            snr = cellSignalStrength.getEvdoSnr();
            level = cellSignalStrength.getEvdoLevel();
        }
        else {
            rssi = cellSignalStrength.getDbm();
            level = cellSignalStrength.getLevel();
        }

        // Backup if we could not find the specific tech rssi value
        if( rssi == 0 ) rssi = cellSignalStrength.getDbm();

        asu = cellSignalStrength.getAsuLevel();

        if( ecio == Integer.MAX_VALUE || ecio == -2147483647 )
            ecio = T_StaticDefaultValues.getDefaultErrorCode();

        if (snr != T_StaticDefaultValues.getDefaultTestNotPerformedCode() && !TUSignalStrength.isValidEvdoSnr(snr) )
            snr = T_StaticDefaultValues.getDefaultErrorCode();

        tuSignalStrength.setRssi(rssi);
        tuSignalStrength.setEcio(ecio);
        tuSignalStrength.setEvdoSnr(snr);
        tuSignalStrength.setAsu(asu);
        tuSignalStrength.setLevel(level);
        if (getRaw)
            tuSignalStrength.setSignalRaw(cellSignalStrength.toString());
    }

    // Picks the registered cell of the data SIM on devices with several SIMs
    private static TU_Cell_Tower findRegisteredCellForDS(List<CellInfo> cellInfoListAll, TU_Cell_Tower tuCellTower, NETWORK_CLASS netClass, int slotID, int simCount, TUServiceState serviceStateData) {
        // Each registered cell of the current class fills its own copy of the base tower, so cells
        // from different SIMs stay separate. Unlike the single-SIM scan, UNKNOWN class accepts no
        // cells here, while 5G accepts LTE and NR.
        ArrayList<TU_Cell_Tower> towerList = new ArrayList<>();
        for (CellInfo cellInfo: cellInfoListAll) {
                if(cellInfo instanceof CellInfoLte && cellInfo.isRegistered()){
                    if(netClass == NETWORK_CLASS._4G || netClass == NETWORK_CLASS._5G)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && cellInfo.getCellConnectionStatus() == CellInfo.CONNECTION_SECONDARY_SERVING) {
                            continue;
                        }
                        TU_Cell_Tower lteTower = TU_Cell_Tower.copy(tuCellTower);
                        setCellConnectionStatus( tuCellTower, cellInfo);
                        CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                        setLTECell( lteTower, cellInfoLte.getCellIdentity());
                        towerList.add(lteTower);
                    }
                }
                else if(cellInfo instanceof CellInfoWcdma && cellInfo.isRegistered()){
                    if(netClass == NETWORK_CLASS._3G)
                    {
                        TU_Cell_Tower wcdmaTower = TU_Cell_Tower.copy(tuCellTower);
                        setCellConnectionStatus(tuCellTower, cellInfo);
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                        setWCDMACell(wcdmaTower, cellInfoWcdma.getCellIdentity());
                        towerList.add(wcdmaTower);
                    }
                }
                else if(cellInfo instanceof CellInfoGsm && cellInfo.isRegistered()){
                    if(netClass == NETWORK_CLASS._2G)
                    {
                        TU_Cell_Tower gsmTower = TU_Cell_Tower.copy(tuCellTower);
                        setCellConnectionStatus( tuCellTower, cellInfo);
                        CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                        setGSMCell(gsmTower, cellInfoGsm.getCellIdentity());
                        towerList.add(gsmTower);
                    }
                }
                else if(cellInfo instanceof CellInfoCdma && cellInfo.isRegistered())
                {
                    if(netClass == NETWORK_CLASS.CDMA)
                    {
                        TU_Cell_Tower cdmaTower = TU_Cell_Tower.copy(tuCellTower);
                        setCellConnectionStatus( tuCellTower, cellInfo);
                        CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                        setCDMACell(cdmaTower, cellInfoCdma.getCellIdentity());
                        towerList.add(cdmaTower);
                    }
                }
                else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P && cellInfo instanceof CellInfoTdscdma && cellInfo.isRegistered()){
                    if(netClass == NETWORK_CLASS.TD_SCDMA)
                    {
                        TU_Cell_Tower tdscdmaTower = TU_Cell_Tower.copy(tuCellTower);
                        setCellConnectionStatus( tuCellTower, cellInfo);
                        CellInfoTdscdma cellInfoTdscdma = (CellInfoTdscdma) cellInfo;
                        setTDSCDMACell(tdscdmaTower, cellInfoTdscdma.getCellIdentity());
                        towerList.add(tdscdmaTower);
                    }
                }
                else if( Build.VERSION.SDK_INT > Build.VERSION_CODES.P && cellInfo instanceof CellInfoNr && cellInfo.isRegistered()){
                    if(netClass == NETWORK_CLASS._5G && cellInfo.getCellConnectionStatus() != CellInfo.CONNECTION_SECONDARY_SERVING)
                    {
                        CellInfoNr nr = (CellInfoNr) cellInfo;
                        if(isIncorrect5G(tuCellTower, (CellIdentityNr) nr.getCellIdentity()))
                            continue;
                        TU_Cell_Tower nrTower = TU_Cell_Tower.copy(tuCellTower);
                        setCellConnectionStatus( tuCellTower, cellInfo);
                        setNRCell(nrTower, (CellIdentityNr) nr.getCellIdentity(), serviceStateData);
                        towerList.add(nrTower);
                    }
                }
        }
        // Picking: with none found the base tower is kept, and a single candidate is used as is.
        // Slot 0 takes the first candidate, and slot 1 of two SIMs takes the second. Any other
        // case takes the first tower whose SIM MCC/MNC equal its cell MCC/MNC, or else the base
        // tower. For example, two LTE candidates with slot 1 of two return the second in list
        // order.
        if(towerList.size() == 0 )
            return tuCellTower;
        else if (towerList.size() == 1)
            return towerList.get(0);
        else if(slotID == 0)
            return towerList.get(0);
        else if (simCount == 2 &&  slotID == 1) {
            return towerList.get(1);
        }else {
            for (TU_Cell_Tower tower : towerList) {
                if (tower.getMCC().equals(tower.getMCC_CELL()) && tower.getMNC().equals(tower.getMNC_CELL())) {
                    return tower;
                }
            }
        }
        return tuCellTower;
    }

    @SuppressLint("MissingPermission")
    public static void setMobileRssiForDualSIM(Context context, TUSignalStrength tuSignalStrength, TelephonyManager mgr, List<CellInfo> cellInfoListAll, TUConnectionTechnology connectionTech, TUServiceState serviceStateData, long cellId, int lac, long spCellId){
        tuSignalStrength.setRssi(T_StaticDefaultValues.getDefaultErrorCode());
        try {
            int activeNetType;
            TUConnectionTechnology techToRequest = TUConnectionTechnology.UNKNOWN;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                activeNetType = getNetworkType(context, mgr);
            }
            else {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                int netType = info != null && info.getType() == ConnectivityManager.TYPE_MOBILE ?
                        info.getSubtype() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
                if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    TU_SIM_Config dataSIM = TUConfiguration.getDataSIM(context);
                    netType = TUConnectionInformation.getNetworkTechnologyForDualSIM(mgr, dataSIM);
                }
                activeNetType = netType;
            }
            techToRequest = TUConnectionInformation.getMobileTechnology( activeNetType);
            SignalStrength signal = TUTelephonyManager.getInstance().getSignalStrength(spCellId);
            if (!(techToRequest == connectionTech ||
                    connectionTech == TUConnectionTechnology.FIVEG_LTE || connectionTech == TUConnectionTechnology.FIVEG_UNKNOWN))
            {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Technology mismatch in rssi for dual SIM tech=" + techToRequest + " lastSeenTech=" + connectionTech, null);
            } else {
                setMobileSignalStrength(tuSignalStrength, connectionTech, cellInfoListAll, serviceStateData, cellId, lac, signal);
            }
        } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Error to retrieve RSSI: " + e.getMessage(), e);
        }
    }

    @SuppressLint("MissingPermission")
    public static void setMobileSignalForSingleSIM(Context context, TUSignalStrength tuSignalStrength, TelephonyManager mgr, List<CellInfo> cellInfoListAll, TUConnectionTechnology connectionTech, TUServiceState serviceStateData, long spCellId, long cellId, int lac) {
        tuSignalStrength.setRssi(T_StaticDefaultValues.getDefaultErrorCode());
        try {
            int netType = getNetworkType(context, mgr);
            TUConnectionTechnology techToRequest = TUConnectionInformation.getMobileTechnology(netType);
            if (!(techToRequest == connectionTech ||
                    connectionTech == TUConnectionTechnology.FIVEG_LTE || connectionTech == TUConnectionTechnology.FIVEG_UNKNOWN))
            {
                TULog.utilitiesLog(TUBaseLogCode.INFO.high, TAG, "Technology mismatch in rssi for single SIM tech=" + techToRequest + " lastSeenTech=" + connectionTech, null);
                tuSignalStrength.setRssi(T_StaticDefaultValues.getDefaultErrorCode());
                return;
            }
            SignalStrength signalStrength = TUTelephonyManager.getInstance().getSignalStrength(spCellId);
            setMobileSignalStrength(tuSignalStrength, connectionTech, cellInfoListAll, serviceStateData, cellId, lac, signalStrength);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Error to retrieve Signal Strength: " + e.getMessage(), e);
        }
    }

    /**
     * Core mobile reader. It first drops a stale SignalStrength. It then walks the registered
     * cells, looking for the serving cell by CID and LAC within the accepted class, and fills
     * values from the matching entry through the populate helpers. If the list gave nothing,
     * getMobileSignalAlt reads the SignalStrength alone. Finally the raw text defaults to the
     * SignalStrength's text.
     */
    private static void setMobileSignalStrength(TUSignalStrength tuSignalStrength, TUConnectionTechnology connectionTech, List<CellInfo> cellInfoListAll, TUServiceState serviceStateData, long cellId, int lac, SignalStrength signal) {
        NETWORK_CLASS netClass = NETWORK_CLASS.getNetworkClassFromTechnology( connectionTech);
        String signalRaw = null;

        // Ignore a signal reading older than the recency threshold
        if (signal != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                && signal.getTimestampMillis() < SystemClock.elapsedRealtime() - SIGNAL_RECENCY_THRESHOLD) {
            // For example, at elapsedRealtime 500000 a reading stamped 430000 is 70000 ms old and
            // is dropped, while one stamped 450000 is kept.
            signal = null;
        }

        if( signal != null )
            signalRaw = signal.toString();

        boolean cellSignalGetInfo = false;
        // Set when a registered cell of a known type was seen that is not the serving cell
        boolean neighborSignalGetInfo = false;

        if(cellInfoListAll != null && cellInfoListAll.size() > 0){
            for (final CellInfo cell : cellInfoListAll) {
                // Unregistered neighbours are skipped before any other test, and they do not set
                // the neighbour flag.
                if(!cell.isRegistered()) continue;
                if (cell instanceof CellInfoLte) {
                    if (netClass == NETWORK_CLASS._4G || netClass == NETWORK_CLASS._5G ||
                            netClass == NETWORK_CLASS.UNKNOWN) {
                        CellInfoLte lteCell = (CellInfoLte) cell;
                        // LTE matches on exact cell identity and TAC. On 5G the loop goes on after
                        // a match, so a later registered NR cell with the same TAC can overwrite
                        // the values with standalone NR readings; otherwise the first match ends
                        // the loop.
                        if (lteCell.getCellIdentity().getCi() == cellId && lteCell.getCellIdentity().getTac() == lac) {
                            populateLTESignalStrength(tuSignalStrength, signal, lteCell.getCellSignalStrength());
                            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.P ) {
                                if( serviceStateData != null && serviceStateData.isNrStateConnected()) { // NSA
                                    populateNRNSASignalStrength(tuSignalStrength, signal, signalRaw, cellInfoListAll); // Overwrite NSA values as needed
                                }
                                // On API 29+ the whole SignalStrength text replaces the raw text
                                // that the LTE helper set, whenever a reading is available.
                                if( signalRaw != null )
                                    tuSignalStrength.setSignalRaw(signalRaw);
                            }
                            cellSignalGetInfo = true;
                            if (netClass == NETWORK_CLASS._5G) {
                                continue;
                            } else {
                                break;
                            }
                        }
                    }
                } else if (cell instanceof CellInfoWcdma) {
                    if (netClass == NETWORK_CLASS._3G || netClass == NETWORK_CLASS.UNKNOWN) {
                        CellInfoWcdma wcdmaCell = (CellInfoWcdma) cell;
                        // WCDMA, GSM and TD-SCDMA treat a CID of 0 as matching any CID with the
                        // same LAC, and NR does the same for an NCI of 0. For example a GSM cell
                        // with LAC 1200 and CID 0 matches a tower with LAC 1200 and CID 4711. The
                        // cell's raw text is requested only when there is no SignalStrength text.
                        if (wcdmaCell.getCellIdentity().getLac() == lac
                                && (wcdmaCell.getCellIdentity().getCid() == 0 || wcdmaCell.getCellIdentity().getCid() == cellId)) {
                            CellSignalStrengthWcdma cellSignalStrengthWcdma = wcdmaCell.getCellSignalStrength();
                            populateWCDMASignalStrength(tuSignalStrength, cellSignalStrengthWcdma, signalRaw == null);
                            cellSignalGetInfo = true;
                            break;
                        }
                    }
                } else if (cell instanceof CellInfoGsm) {
                    if (netClass == NETWORK_CLASS._2G || netClass == NETWORK_CLASS.UNKNOWN) {
                        CellInfoGsm gsmCell = (CellInfoGsm) cell;
                        if (gsmCell.getCellIdentity().getLac() == lac
                                && (gsmCell.getCellIdentity().getCid() == 0 || gsmCell.getCellIdentity().getCid() == cellId)) {
                            populateGSMSignalStrength(tuSignalStrength, gsmCell.getCellSignalStrength(), signalRaw == null);
                            cellSignalGetInfo = true;
                            break;
                        }
                    }
                } else if (cell instanceof CellInfoCdma) {
                    if (netClass == NETWORK_CLASS.CDMA || netClass == NETWORK_CLASS.UNKNOWN) {
                        CellInfoCdma cdmaCell = (CellInfoCdma) cell;
                        // CDMA matches on base station ID as CID and network ID as LAC, with no
                        // wildcard.
                        if (cdmaCell.getCellIdentity().getBasestationId() == cellId
                                && cdmaCell.getCellIdentity().getNetworkId() == lac) {
                            populateCDMASignalStrength(tuSignalStrength, cdmaCell.getCellSignalStrength(),
                                    connectionTech, signalRaw == null);
                            cellSignalGetInfo = true;
                            break;
                        }

                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && cell instanceof CellInfoTdscdma) {
                    if (netClass == NETWORK_CLASS.TD_SCDMA || netClass == NETWORK_CLASS.UNKNOWN) {
                        CellInfoTdscdma tdscdmaCell = (CellInfoTdscdma) cell;
                        if (tdscdmaCell.getCellIdentity().getLac() == lac
                                && (tdscdmaCell.getCellIdentity().getCid() == 0 || tdscdmaCell.getCellIdentity().getCid() == cellId)) {
                            populateTDSCDMASignalStrength(tuSignalStrength,
                                    tdscdmaCell.getCellSignalStrength(), signalRaw == null);
                            cellSignalGetInfo = true;
                            break;
                        }
                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && cell instanceof CellInfoNr) {
                    if (netClass == NETWORK_CLASS._5G || netClass == NETWORK_CLASS.UNKNOWN) {
                        CellIdentityNr nrIdentity = (CellIdentityNr) ((CellInfoNr) cell).getCellIdentity();
                        if (nrIdentity.getTac() == lac
                                && (nrIdentity.getNci() == 0L || nrIdentity.getNci() == cellId)) {
                            populateNRSignalStrength(tuSignalStrength,
                                    (CellSignalStrengthNr) ((CellInfoNr) cell).getCellSignalStrength(), signalRaw == null, true);
                            cellSignalGetInfo = true;
                            break;
                        }
                    }
                } else {
                    // Registered cells of other types do not set the neighbour flag.
                    continue;
                }
                // Reached for a registered cell of a known type that did not match or had the
                // wrong class; matches leave earlier by break or continue. Once set, the flag
                // blocks getMobileSignalAlt and the raw-text default below.
                neighborSignalGetInfo = true;
            }
        }

        // The SignalStrength-only fallback runs only when no registered known-type cell was seen
        // at all, for example with an empty list or only unregistered neighbours.
        if( !cellSignalGetInfo && !neighborSignalGetInfo && signal != null ) {
            getMobileSignalAlt(tuSignalStrength, signal, connectionTech, serviceStateData);
        }

        // The raw text defaults to the SignalStrength text only when the helpers left it null and
        // the neighbour flag is clear.
        if( !neighborSignalGetInfo && tuSignalStrength.getSignalRaw() == null ) {
            tuSignalStrength.setSignalRaw(signalRaw);
        }
    }


    /**
     * Queues a connection details report when location is available, the location accuracy check
     * passes and the reporter's delta check says a report is due. mcscCallflow selects the Wi-Fi
     * variant with BSSID and SSID; otherwise the cellular variant with CID, LAC, MCC, MNC,
     * technology and provider is built. Each variant is gated by its configuration switch. A
     * report is queued only when it has its required fields. The method returns the reporter, or
     * null when no variant applied.
     */
    public static TUConnectionDetailsReporter reportConnectionDetails(Context context, TUConnection_Result_Container testResultContainer, boolean mcscCallflow, boolean reportingTrigger, long currentTimeStamp) {

        TUConnectionDetailsReporter connReporter = null;
        boolean neededDelta = TUGooglePlayLocationServices.isLocationAvailable() && TNAT_LISTENER_Location.locationAccuracyCheckForHAIL()
                && TUConnectionDetailsReporter.checkDeltasForConnReporting(context, mcscCallflow, currentTimeStamp);
        if ( !neededDelta) return connReporter;

        if (TNAT_INTERNAL_Globals.getConfiguration().hailWifiEnabled && mcscCallflow) {
            connReporter = new TUConnectionDetailsReporter(reportingTrigger, testResultContainer.getBSSID(), testResultContainer.getSSID(), context, currentTimeStamp);
            if (connReporter.getHasRequireFields()) {
                // The queue tags _CR_WIFI and _CR_MOBILE mark which variant each queued report is.
                TUNetworkQueue_Controller.addToEndOfQueue(connReporter, "_CR_WIFI");
                TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG,"Adding ConnectionDetailsReporterTagWiFi to queue.", null);
            }

        } else if (TNAT_INTERNAL_Globals.getConfiguration().hailCellularEnabled && !mcscCallflow) {
            connReporter = new TUConnectionDetailsReporter(reportingTrigger, testResultContainer.getCID(), testResultContainer.getLAC(), testResultContainer.getMCC(), testResultContainer.getMNC(), testResultContainer.getTECH(), testResultContainer.getSP(), context, currentTimeStamp);
            if (connReporter.getHasRequireFields()) {
                TUNetworkQueue_Controller.addToEndOfQueue(connReporter, "_CR_MOBILE");
                TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG,"Adding ConnectionDetailsReporterTagMobile to queue.", null);
            }
        }
        return connReporter;
    }

}
