/*
 * Accepts the terms on the welcome screen. It disables further taps, logs the acceptance and
 * passes it to the FirstRunController.
 */
package app.chooser;

import android.view.View;

import firstrun.FirstRunController;

import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity;

public class WelcomeAcceptListener implements View.OnClickListener {

    public final WelcomeActivity activity;

    public WelcomeAcceptListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The listener is cleared first, so repeated taps cannot call setTermsAccepted more than
        // once.
        activity.letsGoButton.setOnClickListener(null);
        FirstRunController controller = activity.presenter;
        controller.analytics.trackEvent("welcome_activity", "clicked_button_to_accept_terms");
        controller.setTermsAccepted(true);
    }
}
