/*
 * Writes SDK measurement records into local database tables through
 * TNAT_DB_Helper.performSynchronizedDBOperation: connection rows, a single device row, QoS rows
 * with their secondary cell rows, video results and Wi-Fi scan rows. Each insert's return value is
 * read as a row id, where -1 and -2 both count as failure and -2 is logged as a version mismatch.
 * QoS data takes the longest path: insertQoSData checks storage room, normalizes signal fields and
 * adds device state, then either queues a TNAT_DB_QOSInsert on the DB executor or calls
 * insertQoSDataIntoDB directly. insertQoSDataIntoDB filters the row, computes byte deltas, inserts
 * it and updates shared globals such as the byte baselines and the last video and traceroute row
 * ids. Separate static monitors serialize the connection path and the QoS path.
 */
package com.raltatia.sdk.framework;

import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfo;

import java.util.ArrayList;
import java.util.List;
import util.MessageFormatter;

class TNAT_DB_InsertDataHelper {

    /**
     * Log tag shared by every message this class writes.
     */
    private static final String TAG = "InsertDataHelper";
    /**
     * Monitor for the whole of insertQoSData, so only one caller at a time can check storage room,
     * rewrite signal fields and start an insert.
     */
    private static final Object insertLock = new Object();
    /**
     * Monitor for insertQoSDataIntoDB. insertQoSData takes it while already holding insertLock, so
     * any new code that needs both locks should take them in that same order.
     */
    private static final Object insertQoSDataIntoDBObject = new Object();
    /**
     * Monitor that serializes connection inserts made through insertConnectionDataIntoDB.
     */
    private static final Object insertConnectionIntoDBObject = new Object();

    /**
     * Hands the runnable to the executor returned by getDbThreadExecutor. A true result only means
     * the executor accepted the task, not that the insert later succeeded. If execute throws, for
     * example because the executor rejects the task, the error is logged and false is returned.
     */
    public static boolean executeDBOperationOnSingleThread(Runnable runnable) {
        try {
            TNAT_INTERNAL_Globals.getDbThreadExecutor().execute(runnable);
            return true;
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "Error while spawning thread - ES.", e);
            return false;
        }
    }

    /**
     * Reads the "MEMORY_TOTAL" long from the bundle that TUDeviceMetrics builds. Any exception
     * from that call reaches the caller, where insertDeviceData catches it and falls back to 0.
     */
    private static long getTotalDeviceMemory(Context context) {
        return TUDeviceMetrics.getDeviceMemory(context).getLong("MEMORY_TOTAL");
    }

    /* -------------------------------------------------------------------------------------------------
     *
     * Insert Connection Items (synchronized)
     *
     * -------------------------------------------------------------------------------------------------*/

    /**
     * ALWAYS AN ASYNC OPERATION
     *
     * @return true if the insert was handed to the DB thread
     */

    public static boolean insertConnectionData(final TUConnection_Result_Container connection_result_container) {

        // Returns as soon as the work is queued. The connection row is written later on the DB
        // executor thread, so callers cannot read a row id from this result.
        return executeDBOperationOnSingleThread(new TNAT_DB_ConnInsert(connection_result_container));

    }

    /**
     * Synchronized insert.
     *
     * @return bundle holding the success flag and the connection row id
     */
    public static Bundle insertConnectionDataIntoDB(final TUConnection_Result_Container connection_result_container) {

        // The lock keeps concurrent callers from interleaving connection inserts. Each caller gets
        // its own bundle back.
        synchronized (insertConnectionIntoDBObject) {
            boolean insertSuccess = false;
            // Stays -1 when the insert throws, so the CONN_ID entry returned to the caller then
            // reads -1.
            int resultRowID = -1;

            Bundle returnBundle = new Bundle();
            try {

                // The helper returns a long, and it is narrowed to int here. Ids above
                // Integer.MAX_VALUE would wrap around, which matters to callers that compare
                // CONN_ID against -1 or -2.
                resultRowID = (int) TNAT_DB_Helper.performSynchronizedDBOperation(TNAT_DBTABLE_Connection.createContentValues(connection_result_container), TNAT_DBTABLE_Connection.DATABASE_TABLE, "CTable", null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.INSERT, null, null);

                // Any result other than the two failure codes counts as success. For example, a
                // returned 57 sets Success=true and CONN_ID=57.
                if (resultRowID != -2 && resultRowID != -1) {
                    insertSuccess = true;

                } else if (resultRowID == -2) {

                    TNAT_SDK_Logger.e(TAG, "*** DB INSERT DONE: FAILED  DB UPGRADE***", "VERSION MISMATCH");
                }

            } catch (Exception e) {
                TNAT_SDK_Logger.e(TAG, "Could not insert Connection DB items", e);
            }


            // Callers read the keys "Success" and "CONN_ID". On failure CONN_ID still holds the
            // raw code (-1 or -2), so callers should check Success first.
            returnBundle.putBoolean("Success", insertSuccess);
            returnBundle.putInt("CONN_ID", resultRowID);

            return returnBundle;
        }
    }

    /* -------------------------------------------------------------------------------------------------
     *
     * Insert Device Items (synchronized)
     *
     * -------------------------------------------------------------------------------------------------*/


    /**
     * @return true if Device insertion succeeded
     * Perform the complete device value retrieval code here in case an error is raised.
     * <p>
     * NOTE: ONLY SYNCHRONIZED INSERTS ALLOWED FOR DEVICE TABLE
     */

    public static boolean insertDeviceData(String deviceUUID, long tableCreationTime) {

        TNAT_SDK_Logger.i(TAG, "*** Requesting DEVICE Insertion ***");
        // The creation date is stored globally before any device data is collected or inserted. It
        // stays set even when the insert later fails.
        TNAT_INTERNAL_Globals.setDeviceTableCreationDate(tableCreationTime);

        boolean resultValue = false;
        long resultRowID = -1;


        String strSDKLanguage = TUDeviceInfo.getDeviceLanguage();
        String strSDKCountry = TUDeviceInfo.getDeviceCountry();
        String strSDKSoftwareVersion = TNAT_SDK_SystemConfiguration.getSDKVersion();
        int intdatabaseVersion = TNAT_SDK_SystemConfiguration.getDatabaseVersion();


        // Collect Device Info

        String screenResolution = TUUtilityFunctions.getScreenResolution(TNAT_INTERNAL_Globals.getContext());

        // These four fallbacks share the single try block below. If any of the four lookups
        // throws, all four are reset. For example, if memory is read but the storage lookup then
        // fails, memory is also reported as 0.
        long cTotalMemory = 0;
        long detailsTotalStorage = 0;
        String appPackageName = "";
        String appVersionNameAndBuild = "";
        try {
            cTotalMemory = getTotalDeviceMemory(TNAT_INTERNAL_Globals.getContext());
            detailsTotalStorage = TUDeviceMetrics.getDeviceStorage(TNAT_INTERNAL_Globals.getContext())[0];
            appPackageName = TUHostApplicationInformation.getAppPackageName(TNAT_INTERNAL_Globals.getContext());
            appVersionNameAndBuild = TUHostApplicationInformation.getAppVersionBuild(TNAT_INTERNAL_Globals.getContext());

        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "Error getting Dev memory or host app info.", e);
            appPackageName = "";
            appVersionNameAndBuild = "";
            cTotalMemory = 0;
            detailsTotalStorage = 0;
        }


        // None of the lookups from here down to the resettable id are inside a try block. An
        // exception raised by any of them goes to the caller instead of turning into a false
        // return.
        TU_SIM_Config config = TUConfiguration.getDataSIM(TNAT_INTERNAL_Globals.getContext());

        int deviceIsRooted = TUDeviceInfo.isRooted(TNAT_INTERNAL_Globals.getContext());
        String appInstaller = TUDeviceInfo.getHostAppInstaller(TNAT_INTERNAL_Globals.getContext());
        int slotCount = TUConfiguration.getSlotCount(TNAT_INTERNAL_Globals.getContext());
        String allSimInfo = TUConfiguration.getAllSIMInformation(TNAT_INTERNAL_Globals.getContext());
        long sdkInstalledTo = TNAT_INTERNAL_Preference.getSDKInstallTimestamp(TNAT_INTERNAL_Globals.getContext());

        String userAgent = TUDeviceInfo.getUserAgent();
        String dscHash = TNAT_INTERNAL_Globals.getConfiguration().dscHash;
        String chipsetInfo = TUConfiguration.getDeviceChipsetInfo(TNAT_INTERNAL_Globals.getContext());

        String deviceTAC = TUDeviceInfo.getTAC(TNAT_INTERNAL_Globals.getContext());

        TUWifiManager wm = TUWifiManager.getInstance(TNAT_INTERNAL_Globals.getContext());
        int supports_6_ghz = TUDeviceInfo.getDeviceSupports6Ghz(wm);

        String oemManuf = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        String oemModel = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

        // SOC_MANUFACTURER and SOC_MODEL only exist above API level R (from API 31). Older devices
        // keep the not-performed code string in both fields.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            oemManuf = Build.SOC_MANUFACTURER;
            oemModel = Build.SOC_MODEL;
        }



        String wifiBandsSupported = TUDeviceInfo.getDeviceWifiBandsSupported(wm);

        String exoPlayerVersion = TUUtilityFunctions.getExoPlayerVersion();
        int activeEsim = TUDeviceInfo.getDeviceHasActiveESIM(TNAT_INTERNAL_Globals.getContext());
        int locationAccuracy = TUDeviceInfo.getLocationAccuracy(TNAT_INTERNAL_Globals.getContext());

        String board = TUDeviceInfo.getDeviceDetails("BOARD");
        String brand = TUDeviceInfo.getDeviceDetails("BRAND");
        String hardwareID = TUDeviceInfo.getDeviceDetails("HARDWARE_ID");
        String host = TUDeviceInfo.getDeviceDetails("HOST");


        String radio = TUDeviceInfo.getDeviceRadioVersion();

        String targetSDK = String.valueOf(TUUtilityFunctions.getTargetSdkVersion(TNAT_INTERNAL_Globals.getContext()));

        int slicingSupported = TUDeviceInfo.isSlicingSupported();

        int phoneType = TUDeviceInfo.getPhoneType();

        String resettableId = TNAT_INTERNAL_Globals.getResettableId();

        try {

            // The argument order must match TNAT_DBTABLE_Device.createContentValues exactly; the
            // trailing numbers mark each argument's position. tableCreationTime is passed at both
            // position 7 and position 8.
            resultRowID = TNAT_DB_Helper.performSynchronizedDBOperation(TNAT_DBTABLE_Device.createContentValues(deviceUUID, //1
                    Build.MANUFACTURER, //2
                    Build.MODEL, //3
                    TUDeviceInfo.getDeviceOperatingSystem(), //4
                    strSDKSoftwareVersion, //5
                    intdatabaseVersion, //6
                    tableCreationTime, //7
                    tableCreationTime, //SAME FOR 8
                    screenResolution, //9
                    cTotalMemory, //10
                    detailsTotalStorage, //11
                    appPackageName, //12
                    appVersionNameAndBuild, //13
                    strSDKLanguage, //14
                    strSDKCountry, //15
                    config.getServiceProvider(), //16
                    config.getMcc(), //17
                    config.getMnc(), //18
                    deviceIsRooted, //19
                    appInstaller, //20
                    slotCount, // 21
                    allSimInfo, // 22
                    sdkInstalledTo, // 23
                    userAgent, //24
                    dscHash, //25
                    chipsetInfo, //26
                    config.getSimState(), //27
                    config.getSimServiceType(), //28
                    config.getCarrierId(), //29
                    config.getGroupIdLevel1(), //30
                    config.getSpecificCarrierId(), //31
                    config.getSpecificCarrierName(), //32
                    config.getApn(), //33
                    deviceTAC, //34
                    supports_6_ghz,// 35
                    oemManuf, //36
                    oemModel, //37
                    wifiBandsSupported, //38
                    exoPlayerVersion, //39
                    activeEsim, //40
                    locationAccuracy, //41
                    board, //42
                    brand, //43
                    hardwareID, //44
                    host, //45
                    radio, //46
                    targetSDK, //47
                    slicingSupported, //48
                    phoneType, //49
                    Build.VERSION.SDK_INT,//50
                    resettableId //51
            ), TNAT_DBTABLE_Device.DATABASE_TABLE, "TNAT_DBTABLE_Device", null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.INSERT, null, null);

            // Maps the helper's result to the boolean return value. -1 is a plain failure, -2 a
            // version mismatch, and any other row id is success.
            if (resultRowID == -1) {
                TNAT_SDK_Logger.w(TAG, "*** DB INSERT DONE: FAILED ***");

            } else if (resultRowID == -2) {

                TNAT_SDK_Logger.e(TAG, "*** DB INSERT DONE: FAILED  DB UPGRADE***", "VERSION MISMATCH");

            } else {

                TNAT_SDK_Logger.i(TAG, "*** DB INSERT DONE: SUCCESS ***");
                resultValue = true;
            }

        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "*** DB INSERT DONE: #2 :FAILED ***", e);
        }


        return resultValue;
    }

    /* -------------------------------------------------------------------------------------------------
     *
     * Insert QoS Items (synchronized)
     *
     * -------------------------------------------------------------------------------------------------*/

    /**
     * Fills in device state on the QoS result and inserts it: asynchronously while an active test
     * runs, otherwise synchronously followed by a broadcast of the new QoS data.
     *
     * @return false if there is no room to insert or an error occurred
     */
    public static boolean insertQoSData(final TNAT_SDK_QOS_Result qos_result, final List<CellInfo> cellInfo, final TUServiceState serviceState) {

        // Stays false when the storage room check fails. In that case the result object is
        // returned to the caller without any of its fields being changed.
        boolean resultValue = false;

        synchronized (insertLock) {

            // Room is judged by TUDBUtilityFunctions from the enum built from the QoS result's
            // trigger, together with the "TNData" name.
            if(TUDBUtilityFunctions.hasFileSizeRoomToInsertQoS(TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt(qos_result.getTestTrigger()), TNAT_INTERNAL_Globals.getContext(), "TNData")) {

                // Every signal field starts as the not-performed code. A field that the branches
                // below do not copy from the measurement is written back with this default.
                int rsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int rsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int rssnr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int cqi = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int ta = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int ecio = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int evdoSnr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int gsmBer = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int ecno = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int asu = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int level = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int csiRsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int csiRsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int csiSinr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int ssRsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int ssRsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int ssSinr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                int rscp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                String signalRaw = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

                try {

                    // Both bundles are read before the trigger check, so memory and battery data
                    // are filled in for every trigger, including ConnectionEnd.
                    Bundle memoryBundle = TUDeviceMetrics.getDeviceMemory(TNAT_INTERNAL_Globals.getContext());

                    Bundle batteryBundle = TUDeviceMetrics.getDeviceBattery(TNAT_INTERNAL_Globals.getContext());

                    // ConnectionEnd results skip signal normalization completely and keep whatever
                    // signal values they already carry.
                    if (qos_result.getTestTrigger() != TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd.getValue()) {

                        int rssi = qos_result.getTuSignalStrength().getRssi();
                        int linkDownstreamBandwidthKbps = qos_result.getTuSignalStrength().getTxLinkSpeed();
                        int linkUpstreamBandwithKbps = qos_result.getTuSignalStrength().getRxLinkSpeed();
                        signalRaw = qos_result.getTuSignalStrength().getSignalRaw();

                        // Case one: a Wi-Fi connection type whose downstream speed was not
                        // measured but whose RSSI was. Both link speeds and RSSI become the error
                        // code. For example, rssi=-60 with txLinkSpeed equal to the not-performed
                        // code gives three error codes, and the cellular fields stay
                        // not-performed.
                        if (TUUtilityFunctions.isWifiConnectionType(TNAT_INTERNAL_Globals.getLastConnType()) && linkDownstreamBandwidthKbps == T_StaticDefaultValues.getDefaultTestNotPerformedCode() && rssi != T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {
                            linkUpstreamBandwithKbps = T_StaticDefaultValues.getDefaultErrorCode();
                            linkDownstreamBandwidthKbps = T_StaticDefaultValues.getDefaultErrorCode();
                            rssi = T_StaticDefaultValues.getDefaultErrorCode();
                        } else if (TNAT_INTERNAL_Globals.getLastConnType() == TUConnectivityState.WIFI || TNAT_INTERNAL_Globals.getLastConnType() == TUConnectivityState.WIFI_ROAMING || linkDownstreamBandwidthKbps == T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {
                            rsrp = qos_result.getTuSignalStrength().getRsrp();
                            rsrq = qos_result.getTuSignalStrength().getRsrq();
                            rssnr = qos_result.getTuSignalStrength().getRssnr();
                            cqi = qos_result.getTuSignalStrength().getCqi();
                            ta = qos_result.getTuSignalStrength().getTa();
                            ecio = qos_result.getTuSignalStrength().getEcio();
                            evdoSnr = qos_result.getTuSignalStrength().getEvdoSnr();
                            gsmBer = qos_result.getTuSignalStrength().getGsmBer();
                            ecno = qos_result.getTuSignalStrength().getEcno();
                            asu = qos_result.getTuSignalStrength().getAsu();
                            level = qos_result.getTuSignalStrength().getLevel();

                            csiRsrp = qos_result.getTuSignalStrength().getCsiRsrp();
                            csiRsrq = qos_result.getTuSignalStrength().getCsiRsrq();
                            csiSinr = qos_result.getTuSignalStrength().getCsiSinr();
                            ssRsrp = qos_result.getTuSignalStrength().getSsRsrp();
                            ssRsrq = qos_result.getTuSignalStrength().getSsRsrq();
                            ssSinr = qos_result.getTuSignalStrength().getSsSinr();

                            rscp = qos_result.getTuSignalStrength().getRscp();
                        } else {

                            // Case three, any other combination: the link speeds become
                            // not-performed, RSSI becomes the error code, and the cellular metrics
                            // stay at their defaults.
                            linkUpstreamBandwithKbps = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                            linkDownstreamBandwidthKbps = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                            rssi = T_StaticDefaultValues.getDefaultErrorCode();
                        }
                        // All the locals are written back unconditionally, so every branch leaves
                        // a consistent set of values on the signal object.
                        qos_result.getTuSignalStrength().setTxLinkSpeed(linkDownstreamBandwidthKbps);
                        qos_result.getTuSignalStrength().setRxLinkSpeed(linkUpstreamBandwithKbps);
                        qos_result.getTuSignalStrength().setRssi(rssi);
                        qos_result.getTuSignalStrength().setRsrp(rsrp);
                        qos_result.getTuSignalStrength().setRsrq(rsrq);
                        qos_result.getTuSignalStrength().setRssnr(rssnr);
                        qos_result.getTuSignalStrength().setCqi(cqi);
                        qos_result.getTuSignalStrength().setTa(ta);
                        qos_result.getTuSignalStrength().setEcio(ecio);
                        qos_result.getTuSignalStrength().setEvdoSnr(evdoSnr);
                        qos_result.getTuSignalStrength().setGsmBer(gsmBer);
                        qos_result.getTuSignalStrength().setAsu(asu);
                        qos_result.getTuSignalStrength().setLevel(level);

                        qos_result.getTuSignalStrength().setSignalRaw(signalRaw);

                        qos_result.getTuSignalStrength().setCsiRsrp(csiRsrp);
                        qos_result.getTuSignalStrength().setCsiRsrq(csiRsrq);
                        qos_result.getTuSignalStrength().setCsiSinr(csiSinr);
                        qos_result.getTuSignalStrength().setSsRsrp(ssRsrp);
                        qos_result.getTuSignalStrength().setSsRsrq(ssRsrq);
                        qos_result.getTuSignalStrength().setSsSinr(ssSinr);
                        qos_result.getTuSignalStrength().setEcno(ecno);

                        qos_result.getTuSignalStrength().setRscp(rscp);


                    }

                    qos_result.setMemoryFree(memoryBundle.getLong("MEMORY_FREE"));
                    // Index 1 of the storage array is read as free storage; insertDeviceData reads
                    // index 0 as total storage.
                    qos_result.setStorageFree(TUDeviceMetrics.getDeviceStorage(TNAT_INTERNAL_Globals.getContext())[1]);
                    // When the battery bundle lacks a key, the level falls back to the error code
                    // and the state to the Unknown battery state value.
                    qos_result.setBatteryLevel(batteryBundle.getDouble("BATTERY_LEVEL", T_StaticDefaultValues.getDefaultErrorCode()));
                    qos_result.setBatteryState(batteryBundle.getInt("BATTERY_STATE", TUDeviceBatteryState.TUDeviceBatteryStateUnknown.getValue()));

                    qos_result.setTotalCellQuota(TNAT_INTERNAL_Globals.getConfiguration().monthlyCellularQuota);
                    // The remaining quota is computed from the configured monthly quota and the
                    // usage stored under the "CurrentMonthlyCellUsage" key. The Wi-Fi figures
                    // below use the key "w_limit_0".
                    qos_result.setRemainingCellQuota(TUMonthlyQuota.getRemainingQuota(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getConfiguration().monthlyCellularQuota, "CurrentMonthlyCellUsage"));
                    qos_result.setQuotaStartTime(TUUtilityFunctions.getUnixTimeRoundedToMinutes(TUMonthlyQuota.getTotalMonthlyQuotaStartTime(TNAT_INTERNAL_Globals.getContext(), "MonthlyCellQuotaStartTime")));

                    qos_result.setTotalWifiQuota(TNAT_INTERNAL_Globals.getConfiguration().monthlyWifiQuota);
                    qos_result.setRemainingWifiQuota(TUMonthlyQuota.getRemainingQuota(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getConfiguration().monthlyWifiQuota, "w_limit_0"));
                    qos_result.setCpuLoad(TNAT_INTERNAL_Globals.getLastCPU());

                    //collect mini-main checks
                    qos_result.setAppStandByBucket(TUDeviceInfo.getAppStandByBucket(TNAT_INTERNAL_Globals.getContext()));
                    // Measured relative to the QoS start time rather than to the current clock.
                    qos_result.setTimeSinceLastAppState(TNAT_SDK_BackgroundCheck.getTimeSinceLastAppState(TNAT_INTERNAL_Globals.getContext(), qos_result.getQosStartTime()));

                    qos_result.setLastConfigTimestamp(TUUtilityFunctions.getCurrentTimeSecondsRounded(TUUtilityFunctions.getLastDSCPullTime()));
                    qos_result.setLastDKCheckTimestamp((TURegistration.getDKLastCheckTimeSeconds(TNAT_INTERNAL_Globals.getContext())));

                    //add battery temp
                    qos_result.setBatteryTemperature(batteryBundle.getInt("BATTERY_TEMPERATURE"));

                    // Builds the secondary cell result from the cell list and service state passed
                    // in by the caller.
                    qos_result.setSecondaryCellResult(TUConnectionInformation.setAllSecondaryCellInfo(cellInfo, serviceState));

                    // An active test indicator of 1 sends the insert to the DB executor, and the
                    // return value then only reports that the task was queued. Any other value
                    // inserts on the calling thread and then broadcasts the new data.
                    if (1 == qos_result.getActiveTestIndicator()) {

                        resultValue = executeDBOperationOnSingleThread(new TNAT_DB_QOSInsert(qos_result));

                    } else {
                        //synchronized insert
                        resultValue = insertQoSDataIntoDB(qos_result);

                        TNAT_SDK_Logger.i(TAG, "*** DB INSERT DONE: QOS: " + (resultValue ? "SUCCESS" : "FAIL") + " ***");

                        // The broadcast runs whether the insert succeeded or failed, passing the
                        // start and end times, whether throughput ran, and the result's success
                        // flag.
                        TNAT_DB_QOSInsert.broadcastNewQoSDataIn(qos_result.getQosStartTime(), qos_result.getQoSEndTime(), qos_result.getTpResult().wasThroughputExecuted(), qos_result.isSuccess());

                    }

                } catch (Exception e) {
                    TNAT_SDK_Logger.e(TAG, "Could not insert QOS row", e);
                    // Any exception thrown while collecting data or inserting makes the method
                    // return false, even if some fields were already changed.
                    resultValue = false;
                }
            }
        }
        return resultValue;
    }


    /**
     * Runs the QoS row checks and the insert, then updates the shared state that later calls rely
     * on. It returns false when the row is filtered out or the insert fails.
     */
    public static boolean insertQoSDataIntoDB(final TNAT_SDK_QOS_Result qos_result) {

        synchronized (insertQoSDataIntoDBObject) {

            long QosResultId = -1;
            boolean insertSuccess = false;

            // The first filter, passesQoSSanityFilter, checks the start time and trigger. A row
            // that fails it returns before any byte delta or global value is changed.
            boolean passesSanityTripleH = TNAT_SDK_ActiveMeasurements.passesQoSSanityFilter(qos_result.getQosStartTime(), qos_result.getTestTrigger());

            if (!passesSanityTripleH) {
                TNAT_SDK_Logger.d(TAG, "QOS DROPPED - Failed to pass sanity filter - Trigger: " + qos_result.getTestTrigger());
                return false;
            }

            //add check for valid conn ID
            boolean passesConnIDFilter;

            // Every trigger except ConnectionEnd and ExportStart must have a start time that falls
            // within its connection's recorded time span.
            if (qos_result.getTestTrigger() != TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd.getValue() && qos_result.getTestTrigger() != TNAT_SDK_TEST_TRIGGER_ENUM.ExportStart.getValue()) {
                passesConnIDFilter = validateConnectionAndQoSStartTimes(qos_result.getQosStartTime(), qos_result.getConnectionID());
            } else {
                //for conn end and Basic:  qos start time will equal the conn end time
                long connBasicEnd = TNAT_DBTABLE_Connection.getTimestampOfRequestedConnection(qos_result.getConnectionID(), "C5");
                passesConnIDFilter = (connBasicEnd == qos_result.getQosStartTime());
            }

            if (!passesConnIDFilter) {

                TNAT_SDK_Logger.i(TAG, "QOS DROPPED" + " - FAILED to validate connection ID" + " - Trigger: " + qos_result.getTestTrigger() + ", conn ID:" + qos_result.getConnectionID());

                return false;
            }

            // Deltas are computed before the insert and against the baseline from the previous
            // successful insert. The baseline is moved only after this row is saved.
            calculateByteDeltas(qos_result);

            // A negative light reading is read again from the sensor before the row is built.
            if (qos_result.getLightReading() < 0) {
                //remedy an invalid light reading
                qos_result.setLightReading(TULightSensor.getLightReading());
                qos_result.setLightSensorAccuracy(TULightSensor.getLightSensorAccuracy());
            }

            // Clears the light-reading marker. It is set again below only when this row's reading
            // is still negative after the retry.
            TNAT_INTERNAL_Globals.setLastQOSId(-1);

            try {

                // The current time, rounded by getCurrentTimeSecondsRounded, is passed in
                // alongside the result when the content values are built.
                QosResultId = TNAT_DB_Helper.performSynchronizedDBOperation(TNAT_DBTABLE_QoS.createContentValues(qos_result, TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis())), TNAT_DBTABLE_QoS.DATABASE_TABLE, "TNAT_DBTABLE_QoS", null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.INSERT, null, null);

                if (QosResultId == -2 || QosResultId == -1) {
                    if (QosResultId == -2) {
                        TNAT_SDK_Logger.e(TAG, "*** DB INSERT DONE: FAILED  DB UPGRADE***", "VERSION MISMATCH");
                    }
                    insertSuccess = false;
                } else {
                    insertSuccess = true;
                }

                if (insertSuccess) {

                    // The saved row's counters become the new baseline for the next row's delta.
                    // If the insert fails, the old baseline is kept.
                    TNAT_INTERNAL_Globals.setInitialRXBytes(qos_result.getQoSRxBytes());
                    TNAT_INTERNAL_Globals.setInitialTXBytes(qos_result.getQoSTxBytes());

                    // A VideoStart row clears the stored VideoEnd id and timestamp, and a VideoEnd
                    // row clears the stored VideoStart ones. Only the latest video event of either
                    // kind keeps an id and timestamp.
                    if (TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt(qos_result.getTestTrigger()) == TNAT_SDK_TEST_TRIGGER_ENUM.VideoStart) {

                        TNAT_INTERNAL_Globals.setLastVideoStartQosId((int) QosResultId);
                        TNAT_INTERNAL_Globals.setLastVideoStartQosTimestamp(qos_result.getQosStartTime());

                        TNAT_INTERNAL_Globals.setLastVideoEndQosId(-1);
                        TNAT_INTERNAL_Globals.setLastVideoEndQosTimestamp(0);

                    } else if (TNAT_SDK_TEST_TRIGGER_ENUM.getTriggerFromInt(qos_result.getTestTrigger()) == TNAT_SDK_TEST_TRIGGER_ENUM.VideoEnd) {

                        TNAT_INTERNAL_Globals.setLastVideoStartQosId(-1);
                        TNAT_INTERNAL_Globals.setLastVideoStartQosTimestamp(0);

                        TNAT_INTERNAL_Globals.setLastVideoEndQosId((int) QosResultId);
                        TNAT_INTERNAL_Globals.setLastVideoEndQosTimestamp(qos_result.getQosStartTime());
                    }

                    // When a traceroute was performed, the connection id and the new row id are
                    // stored as a pair for later use.
                    if (qos_result.getPingResult().getTracerouteStatus() != TTQoSTestStatusEnum.NOT_PERFORMED.getValue()) {

                        TNAT_INTERNAL_Globals.setLastTracerouteRowIndexes(new int[]{qos_result.getConnectionID(), (int) QosResultId}); //exp traceroute
                    }

                    //setup a marker for the lightsensor reading
                    if (qos_result.getLightReading() < 0) {

                        TNAT_INTERNAL_Globals.setLastQOSId((int) QosResultId);
                    }

                    // This check only passes non-negative ids to the secondary cell insert.
                    if (QosResultId >= 0) {

                        insertSCI(qos_result, QosResultId);
                    }

                    // Historical data for throttling detection is collected only when the
                    // configuration enables it, and only after a successful insert, so the stored
                    // deltas match saved rows.
                    if (TNAT_INTERNAL_Globals.getConfiguration().enableHistoricals) {
                        collectHistoricalsForThrottlingDetection(qos_result);
                    }
                }

            } catch (Exception e) {
                TNAT_SDK_Logger.e(TAG, "Error during QOS insertion", e);
            }

            return insertSuccess;
        }
    }

    /**
     * Writes one secondary cell row for each visible cell, each linked to the QoS row id and the
     * QoS start time. A single cell is inserted on its own, and several cells go in one batch
     * insert.
     */
    private static void insertSCI(TNAT_SDK_QOS_Result qos_result, long QosResultId) {

        //CHECK LIST SIZE FIRST

        long raw = -1;

        // When the list is null or empty, raw stays -1, nothing is written and the last-insert
        // time is left unchanged.
        if (qos_result.getVisibleCells() != null && qos_result.getVisibleCells().size() > 0) {

                if (qos_result.getVisibleCells().size() == 1) {

                    //include event start time
                    ContentValues cv = TNAT_DBTABLE_SecondaryCellInfo.createContentValues(qos_result.getVisibleCells().get(0), (int) QosResultId, qos_result.getQosStartTime());

                    raw = TNAT_DB_Helper.performSynchronizedDBOperation(cv, TNAT_DBTABLE_SecondaryCellInfo.DATABASE_TABLE, TNAT_DBTABLE_SecondaryCellInfo.TAG, null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.INSERT, null, null);
                } else {

                    ArrayList<ContentValues> cvArray = new ArrayList<>();
                    for (int x = 0; x < qos_result.getVisibleCells().size(); x++) {
                        ContentValues cv = TNAT_DBTABLE_SecondaryCellInfo.createContentValues(qos_result.getVisibleCells().get(x), (int) QosResultId, qos_result.getQosStartTime());
                        cvArray.add(cv);
                    }

                    if (cvArray.size() > 0) {

                        raw = TNAT_DB_Helper.performSynchronizedDBOperation(null, TNAT_DBTABLE_SecondaryCellInfo.DATABASE_TABLE, TNAT_DBTABLE_SecondaryCellInfo.TAG, null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.INSERT_BATCH, null, cvArray);

                    }
                }
            }


        // The last secondary cell insert time is recorded only when the helper returned something
        // other than -1 or -2.
        if (raw != -1 && raw != -2) {

            TNAT_SDK_NetworkFilter.setLastSCIInsert(TNAT_INTERNAL_Globals.getContext(), qos_result.getQosStartTime());
        }
    }

    /* -------------------------------------------------------------------------------------------------
     *
     * Insert Video Items
     *
     * -------------------------------------------------------------------------------------------------*/

    /**
     * @return true if no errors reported
     */
    public static boolean insertVideoDataIntoDB(final TTQoSVideoResult video_result) {

        boolean resultValue = false;
        long resultRowID = -1;

        try {
            // While the stop flag is set, every video result is dropped and no row is written.
            if (TTQoSFileIO.getStopVideoTRTest()) {

                TNAT_SDK_Logger.d(TAG, "Video DROPPED - Failed to pass video sanity filter");

                return false;
            }

            //easy way to switch between Video ABR and regular
            if (!video_result.isABR()) {

                resultRowID = TNAT_DB_Helper.performSynchronizedDBOperation(TNAT_DBTABLE_VIDEO.createContentValues(video_result), TNAT_DBTABLE_VIDEO.DATABASE_TABLE, TNAT_DBTABLE_VIDEO.TAG, null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.INSERT, null, null);
            } else {

                resultRowID = TNAT_DB_Helper.performSynchronizedDBOperation(TNAT_DBTABLE_VIDEO_ABR.createContentValues(video_result), TNAT_DBTABLE_VIDEO_ABR.DATABASE_TABLE, TNAT_DBTABLE_VIDEO_ABR.TAG, null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.INSERT, null, null);
            }

            if (resultRowID != -2 && resultRowID != -1) {
                resultValue = true;

            } else if (resultRowID == -2) {

                TNAT_SDK_Logger.e(TAG, "*** DB INSERT DONE: FAILED  DB UPGRADE***", "VERSION MISMATCH");
            }


        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "Could not insert V items into DB", e);
        }

        return resultValue;

    }

    /* -------------------------------------------------------------------------------------------------
     *
     * Insert Wifi Visibility Items
     *
     * -------------------------------------------------------------------------------------------------*/

    /**
     * @return true if scan results were present and no error occurred
     */
    public static boolean insertWifiData(Bundle wifiBundle) {

        boolean resultValue = false;
        // At most ten scan results are stored per call. For example, 25 results give 10 rows and 4
        // results give 4 rows.
        int wifiVisibilityLimit = 10;

        try {

            ArrayList<ScanResult> wifiResult = wifiBundle.getParcelableArrayList(TUSDKCallbacks.getWifiKeyScan());
            // A missing or empty list returns false without touching the database.
            if (wifiResult != null && wifiResult.size() != 0) {

                if (wifiResult.size() < wifiVisibilityLimit) {
                    wifiVisibilityLimit = wifiResult.size();
                }

                // The timestamp, location and location age and freshness come from the bundle once
                // and are shared by every row in this batch.
                long sctsInt = wifiBundle.getLong(TUSDKCallbacks.getWifiKeyTimestamp());

                String latLong = wifiBundle.getString(TUSDKCallbacks.getWifiKeyLocation());

                int locAge = wifiBundle.getInt(TUSDKCallbacks.getLocAge());
                int locUptodate = wifiBundle.getInt(TUSDKCallbacks.getLocUptodate());



                ArrayList<ContentValues> contentValuesArray = new ArrayList<>();

                // Rows are taken from the start of the list in the order given. Nothing here sorts
                // them, for example by signal level.
                for (int i = 0; i < wifiVisibilityLimit; i++) {
                    ScanResult sr = wifiResult.get(i);

                    int channelWidth = TUEnums.WIFI_CHANNEL_WIDTH.NOT_PERFORMED.getValue();
                    // channelWidth exists only from API M onward, and getWifiStandard only from
                    // API R onward. Older devices store the NOT_PERFORMED value for these fields.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        channelWidth = TUEnums.WIFI_CHANNEL_WIDTH.getChannelWidthEnum(sr.channelWidth).getValue();
                    }

                    int wifiStandard = TUEnums.WIFI_STANDARD.NOT_PERFORMED.getValue();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        wifiStandard = TUEnums.WIFI_STANDARD.getWifiStandardEnum(sr.getWifiStandard()).getValue();
                    }

                    String informationElements = TUConnectionInformation.extractInformationElements(sr);

                    contentValuesArray.add(TNAT_DBTABLE_WifiVisibility.createContentValues(sctsInt, sr.BSSID, sr.SSID, sr.level, sr.frequency, latLong, sr.capabilities, locAge, locUptodate, channelWidth, wifiStandard, informationElements));
                }

                if (contentValuesArray.size() > 0) {

                    TNAT_DB_Helper.performSynchronizedDBOperation(null, TNAT_DBTABLE_WifiVisibility.DATABASE_TABLE, "TNAT_DBTABLE_WifiVisibility", null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.INSERT_BATCH, null, contentValuesArray);
                }

                resultValue = true;
            }

        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG, "Could not insert Wifi items into DB", e);
        }

        return resultValue;

    }

    /**
     * Sets the RX and TX byte deltas on the result, measured from the baseline stored by the last
     * successful QoS insert. Deltas are computed only for the current connection, or for the
     * previous connection when the trigger is ConnectionEnd; in all other cases both stay at the
     * error code.
     */
    private static void calculateByteDeltas(TNAT_SDK_QOS_Result qos_result) {

        long deltaTX = T_StaticDefaultValues.getDefaultErrorCode();
        long deltaRX = T_StaticDefaultValues.getDefaultErrorCode();

        int idAndTech[] = TNAT_DBTABLE_Connection.getLastConnectionTypeAndTech(qos_result.getConnectionID());

        if (qos_result.getConnectionID() == TNAT_INTERNAL_Globals.getLastKnownConnectionId() || (qos_result.getTestTrigger() == TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd.getValue() && qos_result.getConnectionID() == (TNAT_INTERNAL_Globals.getLastKnownConnectionId() - 1))) {

            // Only Wi-Fi or mobile connection types get deltas. Any other connection type sets
            // both deltas to the not-performed code.
            if (TUUtilityFunctions.isWifiConnectionType(TUConnectivityState.fromRepNumber(idAndTech[0])) || TUUtilityFunctions.isMobileConnectionType(TUConnectivityState.fromRepNumber(idAndTech[0]))) {

                // A delta is computed only when the baseline and the current counter are both
                // positive. For example, a baseline of 5000 and a current count of 7500 give a TX
                // delta of 2500, while a baseline of 0 leaves the error code.
                if (TNAT_INTERNAL_Globals.getInitialTXBytes() > 0 && qos_result.getQoSTxBytes() > 0) {
                    deltaTX = qos_result.getQoSTxBytes() - TNAT_INTERNAL_Globals.getInitialTXBytes();
                }

                //a negative delta is reported as an error
                if (deltaTX < 0) {
                    deltaTX = T_StaticDefaultValues.getDefaultErrorCode();
                }

                if (TNAT_INTERNAL_Globals.getInitialRXBytes() > 0 && qos_result.getQoSRxBytes() > 0) {
                    deltaRX = qos_result.getQoSRxBytes() - TNAT_INTERNAL_Globals.getInitialRXBytes();
                }

                //a negative delta is reported as an error
                if (deltaRX < 0) {
                    deltaRX = T_StaticDefaultValues.getDefaultErrorCode();
                }

            } else {
                deltaRX = deltaTX = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
            }
        }
        qos_result.setDeltaRxBytes(deltaRX);
        qos_result.setDeltaTxBytes(deltaTX);
    }

    /* -------------------------------------------------------------------------------------------------
     *
     * Utilities
     *
     * -------------------------------------------------------------------------------------------------*/

    /**
     * Checks that the QoS start time lies between the start and end times of the connection.
     */
    private static boolean validateConnectionAndQoSStartTimes(long qosSCTS, int connID) {

        // "C4" is used as the connection's lower bound and "C5" as its upper bound. If either
        // lookup returns the error code, the check fails.
        long requestedConnSCTS = TNAT_DBTABLE_Connection.getTimestampOfRequestedConnection(connID, "C4");
        long requestedConnECTS = TNAT_DBTABLE_Connection.getTimestampOfRequestedConnection(connID, "C5");

        if (requestedConnSCTS == T_StaticDefaultValues.getDefaultErrorCode() || requestedConnECTS == T_StaticDefaultValues.getDefaultErrorCode()) {

            TNAT_SDK_Logger.i(TAG, MessageFormatter.format("CANNOT RETRIEVE CONN SCTS AND ECTS for: ", connID));
            return false;

        }

        // The start time must lie between the two bounds, inclusive. For example, bounds of 1000
        // and 1600 accept 1200 and reject 1700. An upper bound of 0 is accepted only for the last
        // known connection, and then any start time from 1000 on passes.
        boolean validQosSCTS = requestedConnSCTS <= qosSCTS && (requestedConnECTS >= qosSCTS || (requestedConnECTS == 0 && connID == TNAT_INTERNAL_Globals.getLastKnownConnectionId()));

        return validQosSCTS;
    }


    /**
     * Adds this row's byte deltas, and its throughput when the download completed, to the
     * per-technology throttling summaries. This happens only for mobile connections with a known
     * technology and a usable UTC time.
     */
    private static void collectHistoricalsForThrottlingDetection(TNAT_SDK_QOS_Result qosResult) {

        int[] idAndTech = TNAT_DBTABLE_Connection.getLastConnectionTypeAndTech(qosResult.getConnectionID());

        // A first entry of -1 means no connection was found for the id, so nothing is recorded.
        if (idAndTech[0] == -1) {
            //no connection was found
            return;
        }

        if (TUUtilityFunctions.isMobileConnectionType(TUConnectivityState.fromRepNumber(idAndTech[0]))) {

            int actualTechInt = idAndTech[1];

            //check bounds on technology
            if (actualTechInt <= TUConnectionTechnology.UNKNOWN.getRepNumber()) {
                return;
            }

            // The QoS start time is in seconds and is multiplied by 1000 to get milliseconds. For
            // example, 1700 becomes 1700000 before the UTC conversion.
            long timeInUTCMillis = TUUtilityFunctions.getTimeInUTCMillis(qosResult.getQosStartTime() * 1000L);

            //no UTC time available
            if (timeInUTCMillis == 0) {
                return;
            }

            //technology int is good, update bytes historicals
            TTQOSThrottlingDetectionSummary.updateBytesHistoricalsData(actualTechInt, qosResult.getNrState(), timeInUTCMillis, qosResult.getDeltaTxBytes(), qosResult.getDeltaRxBytes());

            // Throughput is recorded only when the download test completed. The byte historicals
            // above are updated either way.
            if (qosResult.getTpResult().getDownloadTPStatus() == TTQoSTestStatusEnum.COMPLETED.getValue()) {
                TTQOSThrottlingDetectionSummary.updateTPHistoricalsData(actualTechInt, qosResult.getNrState(), timeInUTCMillis, qosResult.getTpResult().getDownloadThroughput(), qosResult.getTpResult().getUploadThroughput(), qosResult.getQosStartTime());
            }
        }
    }
}
