/*
 * Handles the Rate button of the rating dialog that RateDialogTask builds. It always records a
 * rate event. When the activity has a RatingView, it also records the chosen star value. A rating
 * of 5 turns the same dialog into a thank-you step: the stars fade out, the title changes and the
 * buttons are replaced with Yes and Not now. Any other rating opens MessageMonsterActivity with
 * the rating attached.
 */
package app.chooser;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.common.AnalyticsTracker;
import app.loader.FadeInListener;
import app.loader.FadeOutAnimatorListener;
import app.loader.MonsterDialog;
import app.loader.NotNowClickListener;
import app.loader.RatingView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public class RateClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public RateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
        analytics.trackEvent("main_activity", "monster_dialog_rate", "rate");
        RatingView helper = this.activity.toolbarHelper;

        // If toolbarHelper is null, only the first analytics event is sent and nothing else
        // happens.
        if (helper != null) {
            analytics.trackEvent("monster_rate_view", "monster_dialog_rate_value", "rate", helper.rating);
            // Five stars turn the dialog into a thank-you prompt; other ratings open MessageMonsterActivity
            if (helper.rating == 5) {
                // suppressClick is set on the dialog before the stars fade out.
                helper.dialog.suppressClick = true;
                helper.starsLayout
                        .animate()
                        .setListener(new FadeOutAnimatorListener(helper))
                        .alpha(0f)
                        .setDuration(200)
                        .start();

                MonsterDialog dialog = helper.dialog;
                String title = helper.context.getString(R.string.thanks);

                // A null or empty thanks string leaves the current title as it is.
                if (title != null && !title.isEmpty()) {
                    TextView text = dialog.titleView;
                    if (text != null) {
                        // The new title is stored on the dialog before the fade starts, and
                        // FadeInListener receives that dialog.
                        dialog.title = title;
                        text.animate()
                                .setListener(new FadeInListener(dialog))
                                .alpha(0f)
                                .setDuration(200)
                                .start();
                    }
                }

                // These are the app.loader listeners, a different class from this one despite the
                // shared name; they replace the Rate and Not now handlers that RateDialogTask set.
                helper.dialog.setPrimary(
                        helper.context.getString(R.string.yes),
                        new app.loader.RateClickListener(helper)
                );
                helper.dialog.setSecondary(
                        helper.context.getString(R.string.not_now),
                        new NotNowClickListener(helper)
                );
            } else {
                // For example, a rating of 3 starts MessageMonsterActivity with RATING_VALUE set
                // to 3.
                Intent intent = new Intent(helper.context, MessageMonsterActivity.class);
                intent.putExtra("RATING_VALUE", helper.rating);
                helper.context.startActivity(intent);
            }
        }
    }
}
