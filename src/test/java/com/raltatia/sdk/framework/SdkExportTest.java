package com.raltatia.sdk.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sdk.SdkServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The export of the collected database, and the upload of the SDK's log zips, to the export
 * endpoint the configuration names.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExportTest {

    private Context context;
    private SdkServers.Http http;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TNAT_INTERNAL_Globals.setContext(context);
        http = new SdkServers.Http(60_000, 2000, 0);
        // the "tu" section of a configuration applied behind the key check names the endpoint
        new TUCPPSharedPreferences(context).putLatestConfiguration(TUDSCConfiguration.SECTION,
                new JSONObject().put("exportUrl", http.baseUrl() + "/export").toString());
        SdkActiveTestsSupport.applyNatDefault(new JSONObject());
        assertTrue(TNAT_DB_UtilityFunctions.initializeDBs(false));
        TNAT_INTERNAL_Globals.setDeploymentToken("A-B-C");
    }

    @After
    public void tearDown() {
        http.stop();
        TNAT_DB_Helper.releaseDBInstance();
        TNAT_INTERNAL_Globals.setDbInstance(null);
    }

    private void insertQoSRow() {
        TNAT_SDK_QOS_Result row = new TNAT_SDK_QOS_Result(false);
        row.setConnectionID(1);
        row.setQosStartTime(TUUtilityFunctions.getCurrentTimeSecondsRounded(System.currentTimeMillis()));
        long id = TNAT_DB_Helper.performSynchronizedDBOperation(TNAT_DBTABLE_QoS.createContentValues(row, row.getQosStartTime()),
                TNAT_DBTABLE_QoS.DATABASE_TABLE, "test", null, TNAT_DB_Helper.TNAT_DB_OPERATIONS.INSERT, null, null);
        assertTrue(id > 0);
    }

    @Test
    public void anExportPacksTheDatabaseAndTheEndpointReceivesIt() throws Exception {
        insertQoSRow();

        assertTrue(TNAT_SDK_Helper.exportDB(true, false, false));

        assertEquals(1, http.uploads.size());
        SdkServers.Upload upload = http.uploads.get(0);
        assertTrue(upload.query, upload.query.contains("type=data") && upload.query.contains("name=TNData"));
        assertEquals("A-B-C", upload.deploymentKey);
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.body));
        ZipEntry entry = zip.getNextEntry();
        assertNotNull(entry);
        assertTrue(entry.getName(), entry.getName().startsWith("TNData_") && entry.getName().endsWith(".sqlite"));
        // the exported rows are cleared before the next start collects new ones
        assertTrue(TNAT_INTERNAL_Preference.getDBCleanupPending(context));
        assertTrue(TNAT_INTERNAL_Preference.getLastExportTimePreference(context) > 0);
        assertFalse(TNAT_INTERNAL_Preference.getLastExportFailedPreference(context));
    }

    @Test
    public void anErrorLoggedOnWifiSendsTheLogZipToTheEndpoint() throws Exception {
        // the device is on Wi-Fi; the SDK initialized as after the key check: logger set up, queue running
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TNAT_EXTERNAL_Globals.setisInitialized(true);
        TNAT_SDK_Helper.setupLogging();
        TUNetworkQueue_Controller.startQueueExecutions();

        TNAT_SDK_Logger.e("SdkExportTest", "measurement failed", new IllegalStateException("no route"));

        long end = System.currentTimeMillis() + 20_000;
        while (http.uploads.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, http.uploads.size());
        SdkServers.Upload upload = http.uploads.get(0);
        assertTrue(upload.query, upload.query.contains("type=logs") && upload.query.contains("name=TNATLogs"));
        assertEquals("A-B-C", upload.deploymentKey);
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.body));
        ZipEntry entry = zip.getNextEntry();
        assertNotNull(entry);
        JSONObject logs = new JSONObject(new String(readAll(zip), StandardCharsets.UTF_8));
        JSONObject message = logs.getJSONArray("messages").getJSONObject(0);
        assertEquals("measurement failed", message.getString("message"));
        assertEquals("SdkExportTest", message.getString("className"));
    }

    private static byte[] readAll(ZipInputStream zip) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = zip.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void noExportWithoutDataOrBeforeItsTime() {
        assertFalse("no data", TNAT_SDK_Helper.shouldExport(true, false, false));

        insertQoSRow();
        TNAT_INTERNAL_Preference.setLastExportTimePreference(context, System.currentTimeMillis());
        assertFalse("exported just now", TNAT_SDK_Helper.shouldExport(false, false, false));
        assertTrue("a forced export skips the frequency", TNAT_SDK_Helper.shouldExport(true, false, false));
        assertEquals(0, http.uploads.size());
    }

    @Test
    public void aLoggedErrorWithALineBreakIsReadBackAsOneMessage() throws Exception {
        TULoggerConfig config = new TULoggerConfig(context, "A-B-C", "LineBreakLogs", "1", "1", "0");
        TULoggerImpl logger = new TULoggerImpl(config);

        logger.log(TUBaseLogCode.ERROR.low, "SdkExportTest", "measurement\nfailed", "no route");

        long end = System.currentTimeMillis() + 10_000;
        while (config.getMainLogFile().length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        org.json.JSONArray messages = logger.loadMessages();
        assertNotNull("the stored log must load", messages);
        assertEquals(1, messages.length());
        assertEquals("measurement failed", messages.getJSONObject(0).getString("message"));
    }
}
