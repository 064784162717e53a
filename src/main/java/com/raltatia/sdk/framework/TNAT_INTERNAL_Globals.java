package com.raltatia.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's process-wide state: context, configuration snapshot, database, executors and timers,
 * and what it knows about the current connection and its last rows.
 */
class TNAT_INTERNAL_Globals {

    private static final String TAG = "TNAT_INTERNAL_Globals";

    /** Names the SDK's threads and routes their failures to the SDK's handler. */
    static class TutThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        TutThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setUncaughtExceptionHandler(TNAT_SDK_UncaughtExceptionHandler.getInstance());
            return thread;
        }
    }

    private static volatile Context context;
    private static volatile TNAT_SDK_ConfigurationContainer configuration;
    private static volatile SQLiteDatabase dbInstance;
    private static volatile SQLiteDatabase readDB;
    private static final ExecutorService generalExecutor = Executors.newCachedThreadPool(new TutThreadFactory("TUGen"));
    private static final ExecutorService dbExecutor = Executors.newSingleThreadExecutor(new TutThreadFactory("TUDB"));
    private static volatile Timer exportTimer = new Timer("TUExport", true);
    private static volatile Timer networkTestTimer = new Timer("TUNetTest", true);
    private static volatile TUDSCUpdateManager dscUpdateManager;
    private static volatile TUGooglePlayLocationServices locListener;
    private static final TNAT_SDK_BackgroundCheck backgroundCheck = new TNAT_SDK_BackgroundCheck();
    private static volatile BroadcastReceiver wifiReceiver;

    private static volatile String deploymentToken = "";
    private static volatile String resettableId;
    private static volatile boolean registered, exportPending, connectionEntryPending, dbErrorPending,
            dataCollectionEnabled, appStart, loggerInitialized;
    private static volatile int codeAuroraSupport = 0;
    private static volatile long deviceTableCreationDate;

    private static volatile TUConnectivityState lastConnType = TUConnectivityState.UNKNOWN;
    private static volatile TUConnectionTechnology lastConnTech = TUConnectionTechnology.UNKNOWN;
    private static volatile long lastConnCID = -1;
    private static volatile int lastConnLAC = -1;
    private static volatile String lastConnMCCMNC = "";
    private static volatile String lastConnSSID = "";
    private static volatile long lastConnSCTS = 0;
    private static volatile int lastKnownConnectionId = 0;
    private static volatile int lastNRBearer = TUEnums.NR_BEARER.NOT_PERFORMED.getValue();

    private static volatile long initialRXBytes, initialTXBytes, lastRXBytes;
    private static volatile double lastCPU = -1;
    private static volatile int lastQOSId = -1;
    private static volatile int lastVideoStartQosId = -1, lastVideoEndQosId = -1;
    private static volatile long lastVideoStartQosTimestamp, lastVideoEndQosTimestamp;
    private static volatile int[] lastTracerouteRowIndexes = new int[]{-1, -1};

    public static Context getContext() { return context; }

    public static void setContext(Context value) { context = value; }

    /** Built from the stored settings when asked for before start() built one. */
    public static TNAT_SDK_ConfigurationContainer getConfiguration() {
        if (configuration == null && context != null) {
            synchronized (TNAT_INTERNAL_Globals.class) {
                if (configuration == null) {
                    configuration = new TNAT_SDK_ConfigurationContainer();
                }
            }
        }
        return configuration;
    }

    public static void setConfiguration(TNAT_SDK_ConfigurationContainer value) { configuration = value; }

    /** The database, opened (again) through its helper when it is not open. */
    public static synchronized SQLiteDatabase getDbInstance() {
        if ((dbInstance == null || !dbInstance.isOpen()) && context != null) {
            dbInstance = TNAT_DB_Helper.getInstance(context).getWritableDatabase();
        }
        return dbInstance;
    }

    public static synchronized void setDbInstance(SQLiteDatabase value) { dbInstance = value; }

    public static void setReadDB(SQLiteDatabase value) { readDB = value; }

    public static ExecutorService getGeneralThreadExecutor() { return generalExecutor; }

    public static ExecutorService getDbThreadExecutor() { return dbExecutor; }

    public static Timer getExportTimer() { return exportTimer; }

    public static void setExportTimer(Timer value) { exportTimer = value; }

    public static Timer getNetworkTestTimer() { return networkTestTimer; }

    public static void setNetworkTestTimer(Timer value) { networkTestTimer = value; }

    public static TUDSCUpdateManager getDSCUpdateManager() { return dscUpdateManager; }

    public static void setDSCUpdateManager(TUDSCUpdateManager value) { dscUpdateManager = value; }

    public static TUGooglePlayLocationServices getLocListener() { return locListener; }

    public static void setLocListener(TUGooglePlayLocationServices value) { locListener = value; }

    public static TNAT_SDK_BackgroundCheck getBackgroundCheck() { return backgroundCheck; }

    public static BroadcastReceiver getWifireceiver() { return wifiReceiver; }

    /**
     * Creates the receiver of Wi-Fi scan results: the results (with the time and the last location)
     * go into the Wi-Fi visibility table.
     */
    public static void setWifireceiver() {
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                try {
                    WifiManager wifiManager = (WifiManager) receiverContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
                    if (results == null || results.isEmpty()) {
                        return;
                    }
                    final Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(TUSDKCallbacks.getWifiKeyScan(), new ArrayList<>(results));
                    bundle.putLong(TUSDKCallbacks.getWifiKeyTimestamp(), TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()));
                    bundle.putString(TUSDKCallbacks.getWifiKeyLocation(), TNAT_LISTENER_Location.getFormatedLastKnownLocationInfo());
                    bundle.putInt(TUSDKCallbacks.getLocAge(), TNAT_LISTENER_Location.getLastLocationAge());
                    bundle.putInt(TUSDKCallbacks.getLocUptodate(), TNAT_LISTENER_Location.getUpToDateLocation());
                    TNAT_DB_InsertDataHelper.executeDBOperationOnSingleThread(new Runnable() {
                        @Override
                        public void run() {
                            TNAT_DB_InsertDataHelper.insertWifiData(bundle);
                        }
                    });
                } catch (Exception e) {
                    TNAT_SDK_Logger.w(TAG, "Wi-Fi scan results not stored: " + e.getMessage());
                }
            }
        };
    }

    public static String getDeploymentToken() { return deploymentToken; }

    public static void setDeploymentToken(String value) { deploymentToken = value; }

    public static String getResettableId() { return resettableId; }

    public static void setResettableId(String value) { resettableId = value; }

    public static boolean isRegistered() { return registered; }

    public static void setRegistered(boolean value) { registered = value; }

    public static boolean isExportPending() { return exportPending; }

    public static void setExportPending(boolean value) { exportPending = value; }

    /** An archive in progress is kept as a preference (it must survive a restart). */
    public static boolean isIsArchivePending() {
        return context != null && TNAT_INTERNAL_Preference.getArchivingInProgressPreference(context);
    }

    public static boolean isConnectionEntryPending() { return connectionEntryPending; }

    public static void setConnectionEntryPending(boolean value) { connectionEntryPending = value; }

    public static boolean isDbErrorPending() { return dbErrorPending; }

    public static void setIsDbErrorPending(boolean value) { dbErrorPending = value; }

    public static boolean getIsDataCollectionEnabled() { return dataCollectionEnabled; }

    public static void setIsDataCollectionEnabled(boolean value) { dataCollectionEnabled = value; }

    public static void setIsAppStart(boolean value) { appStart = value; }

    public static void setIsLoggerInitialized(boolean value) { loggerInitialized = value; }

    public static boolean isJUnitTest() { return false; }

    public static int getCodeAuroraSupport() { return codeAuroraSupport; }

    public static void setCodeAuroraSupport(int value) { codeAuroraSupport = value; }

    public static void setDeviceTableCreationDate(long value) { deviceTableCreationDate = value; }

    public static TUConnectivityState getLastConnType() { return lastConnType; }

    public static TUConnectionTechnology getLastConnTech() { return lastConnTech; }

    public static long getLastConnCID() { return lastConnCID; }

    public static int getLastConnLAC() { return lastConnLAC; }

    public static String getLastConnMCCMNC() { return lastConnMCCMNC; }

    public static String getLastConnSSID() { return lastConnSSID; }

    public static long getLastConnSCTS() { return lastConnSCTS; }

    public static void setLastConnSCTS(long value) { lastConnSCTS = value; }

    public static int getLastKnownConnectionId() { return lastKnownConnectionId; }

    public static TUEnums.NETWORK_CLASS getLastNetworkClass() { return TUEnums.NETWORK_CLASS.getNetworkClassFromTechnology(lastConnTech); }

    public static void setLastNRBearer(int value) { lastNRBearer = value; }

    /** The connection a new connection row describes (set once the row is inserted). */
    static void setLastConnection(int connectionId, TUConnection_Result_Container connection) {
        lastKnownConnectionId = connectionId;
        lastConnType = connection.getCONN_TYPE();
        lastConnTech = TUConnectionTechnology.fromRepNumber(connection.getTECH());
        lastConnCID = connection.getCID();
        lastConnLAC = connection.getLAC();
        lastConnMCCMNC = connection.getMCC() + "|" + connection.getMNC();
        lastConnSSID = connection.getSSID() == null ? "" : connection.getSSID();
        lastConnSCTS = connection.getSCTS();
    }

    public static long getInitialRXBytes() { return initialRXBytes; }

    public static void setInitialRXBytes(long value) { initialRXBytes = value; }

    public static long getInitialTXBytes() { return initialTXBytes; }

    public static void setInitialTXBytes(long value) { initialTXBytes = value; }

    public static long getLastRXBytes() { return lastRXBytes; }

    public static void setLastRXBytes(long value) { lastRXBytes = value; }

    public static double getLastCPU() { return lastCPU; }

    public static void setLastCPU(double value) { lastCPU = value; }

    public static int getLastQOSId() { return lastQOSId; }

    public static void setLastQOSId(int value) { lastQOSId = value; }

    public static int getLastVideoStartQosId() { return lastVideoStartQosId; }

    public static void setLastVideoStartQosId(int value) { lastVideoStartQosId = value; }

    public static int getLastVideoEndQosId() { return lastVideoEndQosId; }

    public static void setLastVideoEndQosId(int value) { lastVideoEndQosId = value; }

    public static long getLastVideoStartQosTimestamp() { return lastVideoStartQosTimestamp; }

    public static void setLastVideoStartQosTimestamp(long value) { lastVideoStartQosTimestamp = value; }

    public static long getLastVideoEndQosTimestamp() { return lastVideoEndQosTimestamp; }

    public static void setLastVideoEndQosTimestamp(long value) { lastVideoEndQosTimestamp = value; }

    public static int[] getLastTracerouteRowIndexes() { return lastTracerouteRowIndexes; }

    public static void setLastTracerouteRowIndexes(int[] value) { lastTracerouteRowIndexes = value; }
}
