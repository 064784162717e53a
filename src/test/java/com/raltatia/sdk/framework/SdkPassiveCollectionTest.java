package com.raltatia.sdk.framework;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import sdk.ShadowDataDirectory;
import sdk.ShadowLocationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Passive collection: with a configuration applied behind the key check, start() writes the
 * device, connection, passive QoS and Wi-Fi rows from what the (shadowed) system services report;
 * a connectivity change adds a connection row; stop() closes the open connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocationServices.class, ShadowDataDirectory.class})
public class SdkPassiveCollectionTest {

    private Application app;
    private Thread clock;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        telephony.setNetworkOperator("26201");
        telephony.setNetworkOperatorName("Telekom");
        telephony.setSimOperator("26201");
        telephony.setSimOperatorName("Telekom");
        telephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        telephony.setAllCellInfo(Collections.<CellInfo>singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("262").setMnc("01").setCi(123456)
                        .setPci(42).setTac(4711).setEarfcn(1300).build())
                .setCellSignalStrength(ReflectionHelpers.callConstructor(CellSignalStrengthLte.class,
                        ClassParameter.from(int.class, -70), ClassParameter.from(int.class, -95), ClassParameter.from(int.class, -10),
                        ClassParameter.from(int.class, 15), ClassParameter.from(int.class, 10), ClassParameter.from(int.class, 5)))
                .build()));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("home");
        shadowOf(wifiInfo).setBSSID("00:11:22:33:44:55");
        shadowOf(wifiInfo).setFrequency(5180);
        shadowOf(wifiInfo).setRssi(-55);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 5180),
                ShadowScanResult.newInstance("cafe", "66:77:88:99:aa:bb", "[ESS]", -70, 2412)));
        connectTo(ConnectivityManager.TYPE_WIFI, 0);
        ShadowLocationServices.latitude = 52.5200;
        ShadowLocationServices.longitude = 13.4050;
        // the device's VM names its user agent
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
        clock = SdkActiveTestsSupport.startRealTimeClock();
    }

    @After
    public void tearDown() {
        clock.interrupt();
    }

    private void connectTo(int type, int subtype) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private static long count(String sql) {
        Cursor cursor = TNAT_INTERNAL_Globals.getDbInstance().rawQuery(sql, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static String value(String sql) {
        Cursor cursor = TNAT_INTERNAL_Globals.getDbInstance().rawQuery(sql, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void startCollectsRowsFromTheSystemServicesAndStopLeavesThemConsistent() throws Exception {
        // the "tu" section (collection area: the whole world) and the "nat" section, as the DSC path stores them
        new TUCPPSharedPreferences(app).putLatestConfiguration(TUDSCConfiguration.SECTION, new JSONObject()
                .put("enableCollectionLocationFilter", new JSONArray().put(new JSONArray("[-90,-180,90,180]"))).toString());
        TNAT_INTERNAL_Globals.setContext(app);
        SdkActiveTestsSupport.applyNatDefault(new JSONObject()
                .put("enablePassiveTest", "true")
                .put("enableCollectingWifiScans", "true")
                .put("minPassiveTestDelta", "0")
                .put("periodicPassiveTestFrequency", "3600"));
        // what a passed key check sets up before the SDK starts
        TNAT_SDK_Helper.setupInitialNATFoundation(app, false);
        TNAT_SDK_Helper.start(false);
        // the system tells a newly registered receiver the current connectivity
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        await("device, connection and passive rows", () -> count("SELECT COUNT(*) FROM Device") == 1
                && count("SELECT COUNT(*) FROM Connection") == 1 && count("SELECT COUNT(*) FROM QoS") == 1);
        assertEquals("Telekom|262|01", value("SELECT TDX16 || '|' || TDX17 || '|' || TDX18 FROM Device"));
        assertEquals(TUConnectivityState.WIFI.getRepNumber() + "|00:11:22:33:44:55|home|5180|1",
                value("SELECT C0 || '|' || C8 || '|' || C9 || '|' || TC20 || '|' || TC46 FROM Connection"));
        assertEquals(TNAT_SDK_TEST_TRIGGER_ENUM.OnStart.getValue() + "|1|-55", value("SELECT test_trigger || '|' || connection_id || '|' || ss_rssi FROM QoS"));
        assertTrue(value("SELECT location_array_string FROM QoS").startsWith("[52.52,13.405,"));

        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        await("Wi-Fi rows", () -> count("SELECT COUNT(*) FROM WifiVisibility") == 2);
        assertEquals("home -50 5180,cafe -70 2412", value("SELECT group_concat(ssid || ' ' || level || ' ' || frequency) FROM WifiVisibility"));
        // the periodic timers run from the first connection on
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(TNAT_SDK_Helper.class, "periodicTestTimerSet"));

        connectTo(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("the mobile connection with its end and change rows", () -> count("SELECT COUNT(*) FROM QoS") == 3);
        assertEquals(TUConnectivityState.MOBILE.getRepNumber() + "|" + TUConnectionTechnology.LTE.getRepNumber() + "|Telekom|123456|4711|262|01|42|1300",
                value("SELECT C0 || '|' || C1 || '|' || C2 || '|' || C6 || '|' || C7 || '|' || TC12 || '|' || TC13 || '|' || TC18 || '|' || TC19 FROM Connection WHERE _id = 2"));
        // the Wi-Fi connection ended where the mobile one started
        assertEquals(1, count("SELECT COUNT(*) FROM Connection a JOIN Connection b ON b._id = 2 WHERE a._id = 1 AND a.C5 = b.C4"));
        assertEquals(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionEnd.getValue() + "|1", value("SELECT test_trigger || '|' || connection_id FROM QoS WHERE _id = 2"));
        assertEquals(TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange.getValue() + "|2|-95|-10", value("SELECT test_trigger || '|' || connection_id || '|' || ss_rsrp || '|' || ss_rsrq FROM QoS WHERE _id = 3"));
        // QoS, halted while the change was recorded, runs again
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(TNAT_SDK_Helper.class, "haltQoSInserts"));

        SQLiteDatabase db = TNAT_INTERNAL_Globals.getDbInstance();
        TNAT_SDK_Helper.stop(false, false, false, false);
        assertFalse(TNAT_EXTERNAL_Globals.isRunning());
        assertFalse(db.isOpen());
        TNAT_INTERNAL_Globals.setContext(app);
        // no connection left open, and every row lies within its connection
        assertEquals(0, count("SELECT COUNT(*) FROM Connection WHERE C5 = 0"));
        assertEquals(0, count("SELECT COUNT(*) FROM QoS q LEFT JOIN Connection c ON c._id = q.connection_id"
                + " WHERE c._id IS NULL OR q.qos_start_time < c.C4 OR q.qos_start_time > c.C5"));
    }

    @Test
    public void anActivityStoppedBeforeTheForegroundTaskRunsLeavesTheAppInTheBackground() throws Exception {
        TNAT_INTERNAL_Globals.setContext(app);
        TNAT_SDK_BackgroundCheck callbacks = new TNAT_SDK_BackgroundCheck();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        final CountDownLatch hold = new CountDownLatch(1);
        TNAT_SDK_HandlerThread.postTask(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        callbacks.onActivityStarted(activity);  // queues the foreground task behind the held one
        callbacks.onActivityStopped(activity);  // the only activity stops before that task runs
        hold.countDown();
        CountDownLatch drained = new CountDownLatch(1);
        TNAT_SDK_HandlerThread.postTask(drained::countDown);
        assertTrue(drained.await(20, TimeUnit.SECONDS));
        assertTrue("no activity is visible", TNAT_SDK_BackgroundCheck.isBackground());
    }
}
