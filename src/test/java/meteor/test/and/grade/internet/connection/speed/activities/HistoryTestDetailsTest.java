package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import app.db.CacheRowStore;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;

@RunWith(RobolectricTestRunner.class)
public class HistoryTestDetailsTest {

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    static TestDetailsActivity open(Context context, long id) {
        Intent intent = new Intent(context, TestDetailsActivity.class).putExtra("SPEEDTEST_ID", id);
        return Robolectric.buildActivity(TestDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void detailsShowTheStoredTestKeepARenameAndShareAnImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final CacheRowStore dao = SpeedTestDatabase.getInstance(context).speedTestDao();
        SpeedTestResult r = new SpeedTestResult();
        r.name = "Home";
        r.networkName = "Home Wi-Fi";
        r.time = System.currentTimeMillis() - 60_000;
        r.downloadSpeed = 25_000;
        r.uploadSpeed = 5_000;
        r.latency = 20;
        r.downloadSize = 2_500_000;
        r.uploadSize = 500_000;
        r.publicIp = "203.0.113.7";
        r.internalIp = "192.168.1.20";
        final long id = dao.insertRow(r);

        TestDetailsActivity details = open(context, id);
        assertEquals("Home", details.nameText.getText().toString());
        assertEquals("2.50 MB", details.downloadDataText.getText().toString());
        assertEquals("203.0.113.7", details.externalIpText.getText().toString());
        // the app-rating row is built from the chosen apps and written back to the row
        assertTrue(details.appsLayout.getChildCount() > 0);
        assertTrue(dao.findById(id).appPerformance.contains("\"apps\""));

        // rename: edit from the menu, then IME Done saves
        shadowOf(details).clickMenuItem(R.id.action_edit_test_name);
        details.nameEditText.setText("Office");
        details.nameEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "Office".equals(dao.findById(id).name));
        details.onBackPressed();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(details).getResultCode());

        TestDetailsActivity reopened = open(context, id);
        assertEquals("Office", reopened.nameText.getText().toString());

        // share renders the card into a PNG and hands it to the share sheet
        shadowOf(reopened).clickMenuItem(R.id.action_share_test_result);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(reopened).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("meteor.test.and.grade.internet.connection.speed.fileprovider", image.getAuthority());
        File file = new File(new File(context.getCacheDir(), "shared"), "speedtest.png");
        assertTrue(file.length() > 0);
    }
}
