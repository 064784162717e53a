package com.raltatia.sdk.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The filters that decide whether passive collection writes a row: the connection-entry guard,
 * the location-accuracy check and the sanity/connection-window check of QoS rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPassiveFiltersTest {

    private Context context;
    private long now;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TNAT_INTERNAL_Globals.setContext(context);
        SdkActiveTestsSupport.applyNatDefault(new JSONObject()
                .put("periodicThroughputTestFrequency", "600")
                .put("minimumLocationAge", "60")
                .put("minimumLocationAccuracy", "50")
                .put("useLocationAvailabilityFlag", "false"));
        assertTrue(TNAT_DB_UtilityFunctions.initializeDBs(false));
        now = TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        TNAT_DB_Helper.releaseDBInstance();
        TNAT_INTERNAL_Globals.setDbInstance(null);
    }

    private TUConnection_Result_Container wifiFrom(long startSeconds) {
        return TUConnectivityReceiver.insertCurrentConnectionDataToObject(context, startSeconds * 1000, TUConnectivityState.WIFI);
    }

    private static boolean insertQoS(int connectionId, long startSeconds, TNAT_SDK_TEST_TRIGGER_ENUM trigger) {
        TNAT_SDK_QOS_Result row = new TNAT_SDK_QOS_Result(false);
        row.setConnectionID(connectionId);
        row.setQosStartTime(startSeconds);
        row.setQoSEndTime(startSeconds);
        row.setTestTrigger(trigger.getValue());
        return TNAT_DB_InsertDataHelper.insertQoSDataIntoDB(row);
    }

    private static boolean checkIfShouldInsertConnectionInfo(long timestampMillis) {
        return ReflectionHelpers.callStaticMethod(TNAT_SDK_Helper.class, "checkIfShouldInsertConnectionInfo",
                ClassParameter.from(long.class, timestampMillis), ClassParameter.from(TUConnection_Result_Container.class, null),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));
    }

    private static void fix(double accuracyMeters, long ageSeconds) {
        TNAT_SDK_LocationConfiguration.setLastKnownLocation(52.52, 13.405, 34, 0, 0, accuracyMeters, 3, 0,
                System.currentTimeMillis() - ageSeconds * 1000);
        TUGooglePlayLocationServices.useStaleLocation();
    }

    @Test
    public void aConnectionRowWaitsForTheOneBeingInserted() throws Exception {
        TNAT_INTERNAL_Globals.setConnectionEntryPending(true);
        assertFalse(checkIfShouldInsertConnectionInfo(now * 1000));
        TNAT_INTERNAL_Globals.setConnectionEntryPending(false);

        assertTrue(checkIfShouldInsertConnectionInfo(now * 1000));
        // the row is written on the database thread, which then makes it the current connection
        TNAT_INTERNAL_Globals.getDbThreadExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
        assertEquals(1, TNAT_DBTABLE_Connection.getLastConnectionID());
        assertEquals(1, TNAT_INTERNAL_Globals.getLastKnownConnectionId());
        assertFalse(TNAT_INTERNAL_Globals.isConnectionEntryPending());
        assertTrue(TNAT_DBTABLE_Connection.isCurrentConnectionActive());
    }

    @Test
    public void onlyARecentAndAccurateEnoughFixLetsARowIn() throws Exception {
        assertFalse("no fix", TNAT_SDK_Helper.isLocationAvailable());
        fix(20, 10);
        assertTrue(TNAT_SDK_Helper.isLocationAvailable());
        fix(80, 10);
        assertFalse("less accurate than 50 m", TNAT_SDK_Helper.isLocationAvailable());
        fix(20, 120);
        assertFalse("older than 60 s", TNAT_SDK_Helper.isLocationAvailable());

        // a configuration that asks for a fresh fix refuses a stale one
        SdkActiveTestsSupport.applyNatDefault(new JSONObject().put("useLocationAvailabilityFlag", "true"));
        fix(20, 10);
        assertFalse("stale", TNAT_SDK_Helper.isLocationAvailable());
    }

    @Test
    public void aQoSRowOutsideItsConnectionOrOutOfOrderIsDropped() {
        new TNAT_DB_ConnInsert(wifiFrom(now - 3600)).run();

        assertFalse("before its connection", insertQoS(1, now - 7200, TNAT_SDK_TEST_TRIGGER_ENUM.OnPassiveTimer));
        assertTrue(insertQoS(1, now - 1200, TNAT_SDK_TEST_TRIGGER_ENUM.OnThroughputTimer));
        assertFalse("before the last row", insertQoS(1, now - 1800, TNAT_SDK_TEST_TRIGGER_ENUM.OnPassiveTimer));
        assertFalse("the same timer within its frequency", insertQoS(1, now - 900, TNAT_SDK_TEST_TRIGGER_ENUM.OnThroughputTimer));
        assertTrue(insertQoS(1, now, TNAT_SDK_TEST_TRIGGER_ENUM.OnThroughputTimer));

        // the next connection ends the first one where it starts
        new TNAT_DB_ConnInsert(wifiFrom(now + 60)).run();
        assertEquals(now + 60, TNAT_DBTABLE_Connection.getTimestampOfRequestedConnection(1, "C5"));
        assertFalse("after its connection ended", insertQoS(1, now + 120, TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange));
        assertTrue(insertQoS(2, now + 120, TNAT_SDK_TEST_TRIGGER_ENUM.ConnectionChange));
    }

    @Test
    public void aBatchWithARowThatCannotBeStoredIsReportedAsAnError() {
        ContentValues good = new ContentValues();
        good.put("ssid", "home");
        ContentValues bad = new ContentValues();
        bad.put("no_such_column", 1);
        long result = TNAT_DB_Helper.performSynchronizedDBOperation(null, TNAT_DBTABLE_WifiVisibility.DATABASE_TABLE,
                "WifiVisibility", null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.INSERT_BATCH, null, Arrays.asList(good, bad));
        assertEquals(TNAT_DB_Helper.ERROR, result);
        Cursor c = TNAT_INTERNAL_Globals.getDbInstance().rawQuery("SELECT COUNT(*) FROM " + TNAT_DBTABLE_WifiVisibility.DATABASE_TABLE, null);
        try {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getLong(0));
        } finally {
            c.close();
        }
    }
}
