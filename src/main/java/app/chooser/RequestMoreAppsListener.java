/*
 * Opens MessageMonsterActivity from the app chooser to request more apps, logging an analytics
 * event first.
 */
package app.chooser;

import android.content.Intent;
import android.view.View;

import app.common.AnalyticsTracker;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public class RequestMoreAppsListener implements View.OnClickListener {

    public final AppChooserActivity activity;

    public RequestMoreAppsListener(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.INSTANCE.trackEvent("app_chooser_activity", "request_more_apps");
        Intent intent = new Intent(activity, MessageMonsterActivity.class);
        // The extra's key and value are the same string, so the receiving screen can test for the
        // key or for the value.
        intent.putExtra("INTENT_ACTION_REQUEST_MORE_APPS", "INTENT_ACTION_REQUEST_MORE_APPS");
        activity.startActivity(intent);
    }
}
