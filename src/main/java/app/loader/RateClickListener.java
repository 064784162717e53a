package app.loader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.common.AnalyticsTracker;
import preferences.AppPreferences;

/**
 * "Yes" after a five-star rating: stores that the app was rated and opens its Play Store page.
 */
public class RateClickListener implements View.OnClickListener {

    public final RatingView owner;

    public RateClickListener(RatingView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_store", "yes");
        AppPreferences.getInstance().setFlag("pref_monster_dialog_rated");
        Context context = owner.context;
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
