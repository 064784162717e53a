package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

import app.db.CacheRowStore;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
    public void detailsDrawTheStoredTestKeepARenameAndShareAnImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final CacheRowStore dao = SpeedTestDatabase.getInstance(context).speedTestDao();
        // a live result is stored without a name
        SpeedTestResult r = new SpeedTestResult();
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
        assertEquals("", details.nameText.getText().toString());
        // the screen draws, its circles with their units in a colour readable on the light background
        View screen = details.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("ms", details.pingCircle.getUnit());
        assertEquals("Mbps", details.downloadCircle.getUnit());
        assertNotEquals(Color.WHITE, details.pingCircle.textPaint.getColor());
        assertEquals("2.50 MB", details.downloadDataText.getText().toString());
        assertEquals("203.0.113.7", details.externalIpText.getText().toString());
        // the app-rating row is built from the chosen apps and written back to the row
        assertTrue(details.appsLayout.getChildCount() > 0);
        assertTrue(dao.findById(id).appPerformance.contains("\"apps\""));

        // rename: edit from the menu; Done on an empty name stays in edit mode, on a name saves
        shadowOf(details).clickMenuItem(R.id.action_edit_test_name);
        assertEquals(View.VISIBLE, details.nameEditText.getVisibility());
        details.nameEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please write something", details.nameEditText.getError().toString());
        assertEquals(View.VISIBLE, details.nameEditText.getVisibility());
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
