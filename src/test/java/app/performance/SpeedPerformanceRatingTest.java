package app.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.AppInfo;
import model.SpeedTestResult;
import speedtest2.AppPerformanceFragment;

@RunWith(RobolectricTestRunner.class)
public class SpeedPerformanceRatingTest {

    private static SpeedTestResult result(long latency, long download, long upload) {
        SpeedTestResult result = new SpeedTestResult();
        result.latency = latency;
        result.downloadSpeed = download;
        result.uploadSpeed = upload;
        return result;
    }

    @Test
    public void chosenAppsAreRatedByTheirThresholds() {
        PerformanceConfigLoader loader = Application.getPerformanceConfigLoader();
        List<AppInfo> chosen = Application.getAppRepository().getAppInfos();
        List<String> names = new ArrayList<>();
        for (AppInfo app : chosen) {
            names.add(app.entry.appName);
        }
        // the seeded app_choice rows, in the config's (name) order
        assertEquals(List.of("Chrome", "Google Maps", "Youtube"), names);
        assertEquals(6, loader.apps.size());

        AppEntry youtube = chosen.get(2).entry;
        // Youtube: VERY_GOOD needs < 100 ms, > 7500 kbps down, > 750 kbps up; AWESOME < 50 ms
        assertEquals(PerformanceRating.VERY_GOOD, youtube.getRating(result(80, 10000, 1000)));
        assertEquals(PerformanceRating.OK, youtube.getRating(result(150, 3000, 300)));
        assertEquals(PerformanceRating.POOR, youtube.getRating(result(300, 1000, 100)));
        // beyond the rocket settings (<= 5 ms, >= 500 Mbps down, >= 250 Mbps up) every app is a rocket
        assertEquals(PerformanceRating.ROCKET, youtube.getRating(result(3, 600000, 300000)));

        // each activity has its own thresholds: 4K video wants far more than SD video
        PerformanceRating sd = null;
        PerformanceRating uhd = null;
        for (AppEntry.ActivityRequirement activity : youtube.activities) {
            PerformanceRating rating = AppEntry.ratingFor(activity.requirements, result(80, 10000, 1000));
            if (activity.key.equals("VIDEO_SD")) sd = rating;
            if (activity.key.equals("VIDEO_4K")) uhd = rating;
        }
        assertEquals(PerformanceRating.VERY_GOOD, sd);
        assertEquals(PerformanceRating.POOR, uhd);
    }

    @Test
    public void combinedThresholdsKeepTheLeastDemandingOfAllApps() {
        PerformanceConfigLoader loader = Application.getPerformanceConfigLoader();
        loader.ensureLoaded();
        RequirementMap combined = loader.config;
        PerformanceRequirement awesome = combined.getRequirement(PerformanceRating.AWESOME);
        // lowest AWESOME download (WhatsApp 2400) and upload (Spotify/Maps 1200), highest latency (Maps 100)
        assertEquals(2400, awesome.minDownload);
        assertEquals(1200, awesome.minUpload);
        assertEquals(100, awesome.maxLatency);
        assertEquals(PerformanceRating.AWESOME, combined.getRating(3000, PerformanceRequirement.Metric.DOWNLOAD));
        assertEquals(PerformanceRating.AWESOME, combined.getRating(90, PerformanceRequirement.Metric.LATENCY));
        assertTrue(combined.getRating(2000, PerformanceRequirement.Metric.DOWNLOAD) != PerformanceRating.AWESOME);
    }

    private static View card(AppPerformanceActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppPerformanceFragment && ((AppPerformanceFragment) f).position == position) return f.getView();
        }
        return null;
    }

    @Test
    public void theTappedAppsCardIsCentredAndSwipingMovesCardAndGauges() {
        SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).speedTestDao().insertRow(result(30, 20000, 5000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppPerformanceActivity.class).putExtra("extra_item_nr", 1);
        AppPerformanceActivity activity = Robolectric.buildActivity(AppPerformanceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // on the 320dp screen the card sits between the pager's paddings, the neighbours' edges showing beside it
        int padding = activity.pager.getPaddingLeft();
        assertEquals(320, activity.pager.getWidth());
        assertTrue(padding > 0);
        for (int position : new int[]{1, 2}) {
            // the opened card, then a swipe to the next one
            activity.pager.setCurrentItem(position, false);
            shadowOf(Looper.getMainLooper()).idle();
            View card = card(activity, position);
            assertEquals(padding, card.getLeft() - activity.pager.getScrollX());
            assertEquals(320 - 2 * padding, card.getWidth());
            AppEntry app = activity.performances.get(position).entry;
            assertEquals(app.appName, ((TextView) card.findViewById(R.id.tvName)).getText().toString());
            assertEquals(app.requirements.getRequirement(PerformanceRating.POOR).maxLatency
                    - app.requirements.getRequirement(PerformanceRating.AWESOME).maxLatency, activity.pingCircle.getMaxValue(), 0.1);
        }
    }
}
