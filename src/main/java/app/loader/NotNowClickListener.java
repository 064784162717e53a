package app.loader;

import android.view.View;

import app.common.AnalyticsTracker;

/**
 * "Not now" after a five-star rating: the store is not opened and the prompt may come back later.
 */
public class NotNowClickListener implements View.OnClickListener {

    public final RatingView owner;

    public NotNowClickListener(RatingView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_store", "not_now");
    }
}
