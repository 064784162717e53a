/*
 * Records the rate_skipped analytics event when Not now is pressed in the rating dialog; the
 * activity passed to the constructor is not stored.
 */
package app.chooser;

import android.view.View;

import app.common.AnalyticsTracker;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class RateSkippedListener implements View.OnClickListener {

    public RateSkippedListener(MainActivity activity) {
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.INSTANCE.trackEvent("main_activity", "monster_dialog_rate_skipped", "rate_skipped");
    }
}
