package speedtest2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import app.job.SpeedTestService;
import app.loader.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;
import preferences.AppPreferences;

/**
 * On mobile data, Start after several tests within the hour warns about data use instead of starting; with "don't
 * show again" ticked, the next Start runs the test at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedDataUsageWarningTest {

    @Test
    public void startAfterTestsWithinTheHourOnMobileDataWarnsUntilToldNotTo() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 5; i++) {
            SpeedTestResult earlier = new SpeedTestResult();
            earlier.time = now - i * 60_000L;
            earlier.downloadSpeed = 20_000;
            SpeedTestDatabase.getInstance(app).speedTestDao().insertRow(earlier);
        }

        SpeedTestFragment fragment = Robolectric.buildActivity(MainActivity.class).setup().get().speedTestFragment;
        fragment.startButton.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        MonsterDialog warning = fragment.tipDialog;
        assertEquals(View.VISIBLE, warning.rootView.getVisibility());
        assertEquals(app.getString(R.string.data_usage_title), warning.titleView.getText().toString());
        assertNull(startedTask(app));

        ((CheckBox) warning.extensionLayout.findViewById(R.id.cbDontShowAgain)).setChecked(true);
        warning.primaryButton.performClick();
        assertEquals(View.GONE, warning.rootView.getVisibility());
        assertTrue(AppPreferences.getInstance().prefs().getBoolean("pref_monster_dialog_data_usage", false));

        // a new main screen: Start runs the test without the warning (frames as the clock moves: the gauges animate)
        SpeedTestFragment next = Robolectric.buildActivity(MainActivity.class).setup().get().speedTestFragment;
        ShadowChoreographer.setPaused(true);
        next.startButton.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(startedTask(app));
    }

    private static String startedTask(Application app) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getStringExtra(SpeedTestService.EXTRA_TASK) != null) return started.getStringExtra(SpeedTestService.EXTRA_TASK);
        }
        return null;
    }
}
