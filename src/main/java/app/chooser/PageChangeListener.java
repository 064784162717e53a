/*
 * Reports a screen view to analytics whenever the main ViewPager2 settles on a page. Positions 0
 * to 3 map to the speed test, map and stats, coverage and history screens. Any other position
 * reports nothing.
 */
package app.chooser;

import android.app.Activity;

import androidx.viewpager2.widget.ViewPager2;

import app.common.AnalyticsTracker;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class PageChangeListener extends ViewPager2.OnPageChangeCallback {

    public final Activity activity;

    /**
     * Only the second argument is kept; the MainActivity argument is not stored.
     */
    public PageChangeListener(MainActivity mainActivity, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int nextPosition) {
        // For example, swiping to position 2 reports coverage_fragment against the stored
        // activity.
        if (nextPosition == 0) {
            AnalyticsTracker.INSTANCE.reportScreenView(activity, "speedtest_fragment");
        } else if (nextPosition == 1) {
            AnalyticsTracker.INSTANCE.reportScreenView(activity, "map_and_stats_fragment");
        } else if (nextPosition == 2) {
            AnalyticsTracker.INSTANCE.reportScreenView(activity, "coverage_fragment");
        } else if (nextPosition == 3) {
            AnalyticsTracker.INSTANCE.reportScreenView(activity, "history_fragment");
        }
    }
}
