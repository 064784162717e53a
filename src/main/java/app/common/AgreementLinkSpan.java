/*
 * Turns a tapped link in agreement text into navigation. Links starting with "internal:" open the
 * data collection settings screen for a result, seeded with the user's current collection choice.
 * Every other link is opened as a URL through an ACTION_VIEW intent. The span only holds its URL
 * and handler, and on each click it reaches the agreement presenter through the handler and logs
 * an analytics event before starting the activity.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import agreement.AgreementPresenter;
import app.chooser.AgreementActivityCallback;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

public class AgreementLinkSpan extends ClickableSpan {
  /**
   * Marker interface with no methods; onClick casts any handler to AgreementActivityCallback, so a
   * handler of another type throws ClassCastException on click.
   */
  public interface LinkHandler {

    }

    public String url;

  public LinkHandler handler;

  public AgreementLinkSpan(String url, AgreementLinkSpan.LinkHandler handler) {
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void onClick(View widget) {
        // With a null handler the click does nothing.
        if (handler != null) {
            String link = url;
            AgreementActivityCallback callback = (AgreementActivityCallback) handler;
            // "internal:" links open the data collection settings instead of a browser
            if (link.startsWith("internal:")) {
                AgreementPresenter controller = callback.activity.presenter;
                controller.analytics.trackEvent("agreement_activity", "go_to_settings");
                controller.openedFromSettings = true;
                boolean collectionAllowed;
                // When the agreement holds no recorded choice, the settings screen starts with
                // collection shown as allowed.
                if (controller.agreement.hasDataCollectionChoice()) {
                    collectionAllowed = controller.agreement.isDataCollectionEnabled();
                } else {
                    collectionAllowed = true;
                }
                AgreementActivity activity = (AgreementActivity) controller.view;
                Intent intent = new Intent(activity, SettingsDataCollectionActivity.class);
                intent.putExtra("EXTRAS_FROM_GDPR_AGREEMENT", true);
                intent.putExtra("EXTRAS_GDPR_STATE", collectionAllowed);
                Bundle options = ActivityOptions.makeCustomAnimation(activity, R.anim.anim_slide_from_right,
                        R.anim.anim_slide_to_left).toBundle();
                // Uses request code 123 and slides the new screen in from the right.
                activity.startActivityForResult(intent, 123, options);
            } else {
                AnalyticsTracker.INSTANCE.trackEvent("privacy_policy_visit_link_welcome");
                Activity activity = (AgreementActivity) callback.activity.presenter.view;
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        }
    }
}
