package speedtest2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import app.performance.AppEntry;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;
import sdk.ShadowLocationServices;
import speed.SpeedStart;
import speedtest.SpeedTestState;
import thresholds.RocketSettings;

/**
 * Start on tab 0 of the main screen runs the speed test against the local server; the gauges end side by side on the
 * measured values with their ratings, labels clear of the rings (a rocket result's panel below them), the result is
 * stored where the device is, reported to the report endpoint and listed in History. A measurement that fails ends on
 * the error, not a result.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTabRunTest {

    @Test
    // the start command's phone: the gauges, taller than wide for their labels, need more than half of a 470 dp screen
    @Config(shadows = ShadowLocationServices.class, qualifiers = "w360dp-h800dp")
    public void startOnTabZeroMeasuresRatesStoresAndListsTheResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SpeedStart device = new SpeedStart(app, 120_000);
        // the rocket thresholds as a remote configuration would set them, in the setting the rocket check reads:
        // any completed measurement is a rocket, whatever this machine's timing
        RocketSettings defaults = AppEntry.remoteConfig;
        AppEntry.remoteConfig = new RocketSettings(true, 60_000, 1, 1);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            SpeedTestFragment fragment = activity.speedTestFragment;
            fragment.startButton.performClick();
            assertTrue(device.runUntil(() -> fragment.appAdapter.latestResult != null, 60_000));

            assertEquals(SpeedTestState.COMPLETED, fragment.testState);
            List<SpeedTestResult> stored = SpeedTestDatabase.getInstance(app).speedTestDao().findAllSince(0);
            assertEquals(1, stored.size());
            SpeedTestResult result = stored.get(0);
            assertTrue(result.downloadSpeed > 0 && result.uploadSpeed > 0);
            assertTrue(device.server.bytesSent.get() >= result.downloadSize && result.downloadSize > 0);
            assertEquals(ShadowLocationServices.latitude, result.latitude, 1e-9);
            assertEquals(ShadowLocationServices.longitude, result.longitude, 1e-9);
            assertEquals(1, device.reports.reports.size());
            assertTrue(device.reports.reports.get(0).toString().contains("\"NAME\":\"DOWNLOAD_SPEED\""));
            assertShows(activity, fragment.downloadCircle, result.downloadSpeed);
            assertShows(activity, fragment.uploadCircle, result.uploadSpeed);
            List<String> ratings = Arrays.asList(activity.getString(R.string.result_poor), activity.getString(R.string.result_good),
                    activity.getString(R.string.result_very_good), activity.getString(R.string.result_awesome),
                    activity.getString(R.string.result_rocket));
            for (CircularTextView label : Arrays.asList(fragment.pingLabel, fragment.downloadLabel, fragment.uploadLabel)) {
                assertTrue(label.getText().toString(), ratings.contains(label.getText().toString()));
            }
            // the gauges end side by side, a rocket result's panel below them and above the app list
            assertTrue(AppEntry.isRocket(result));
            Circle down = fragment.downloadCircle, up = fragment.uploadCircle, ping = fragment.pingCircle;
            View rocket = fragment.rocketLayout;
            assertTrue(device.runUntil(() -> down.getY() == up.getY() && ping.getY() == up.getY()
                    && up.getX() - down.getX() >= 2 * up.getRadius() && ping.getX() - up.getX() >= 2 * up.getRadius()
                    && rocket.getVisibility() == View.VISIBLE && rocket.getY() >= up.getY() + up.getHeight()
                    && fragment.appRecyclerView.getY() >= rocket.getY() + rocket.getHeight(), 5_000));
            // each label stands clear above its ring: the ring's top (centre - (radius - padding) - stroke / 2) lies
            // below the label's baseline (padding + labelTopOffset)
            for (Circle gauge : Arrays.asList(down, up, ping)) {
                assertTrue(gauge.getHeight() / 2f - gauge.getRadius() > gauge.labelTopOffset);
            }

            ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
            assertTrue(device.runUntil(() -> activity.historyFragment != null && activity.historyFragment.adapter != null
                    && activity.historyFragment.adapter.getItemCount() == 1, 10_000));
        } finally {
            AppEntry.remoteConfig = defaults;
            device.stop();
        }
    }

    @Test
    public void aFailedMeasurementShowsTheErrorReturnsToStartAndStoresNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpeedStart device = new SpeedStart(app, 120_000);
        try {
            // the speed-test server is not listening
            device.server.stop();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            SpeedTestFragment fragment = activity.speedTestFragment;
            fragment.startButton.performClick();
            String error = activity.getString(R.string.speed_test_error_message);
            assertTrue(device.runUntil(() -> fragment.startButton.getVisibility() == View.VISIBLE
                    && error.equals(snackbarText(activity)), 60_000));
            assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
            assertTrue(SpeedTestDatabase.getInstance(app).speedTestDao().findAllSince(0).isEmpty());
        } finally {
            device.stop();
        }
    }

    private static String snackbarText(MainActivity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The gauge's text is the measured kbps in the unit it picked, as rounded for display. */
    private static void assertShows(MainActivity activity, Circle circle, long kbps) {
        String[] shown = circle.getContentDescription().toString().split(" ");
        double unit = shown[1].equals(activity.getString(R.string.gbps)) ? 1e6 : shown[1].equals(activity.getString(R.string.mbps)) ? 1e3 : 1;
        assertEquals(kbps / unit, Double.parseDouble(shown[0]), 0.51);
    }
}
