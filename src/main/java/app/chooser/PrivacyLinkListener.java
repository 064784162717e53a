/*
 * Records the privacy_policy_visit_link_setting analytics event on each click; the activity passed
 * to the constructor is not stored.
 */
package app.chooser;

import android.view.View;

import app.common.AnalyticsTracker;

import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

public class PrivacyLinkListener implements View.OnClickListener {

    public PrivacyLinkListener(SettingsDataCollectionActivity activity) {
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.INSTANCE.trackEvent("privacy_policy_visit_link_setting");
    }
}
