/*
 * Logs a test_app_performance event, then asks the app chooser to save the current selection and
 * finish, passing true.
 */
package app.chooser;

import android.view.View;

import app.common.AnalyticsTracker;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class TestAppPerformanceListener implements View.OnClickListener {

    public final AppChooserActivity activity;

    public TestAppPerformanceListener(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.INSTANCE.trackEvent("app_chooser_activity", "test_app_performance");
        activity.saveSelectionAndFinish(true);
    }
}
