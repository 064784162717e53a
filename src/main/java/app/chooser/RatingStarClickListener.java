/*
 * Handles a tap on one star of MessageMonsterActivity's rating row. If the tapped value differs
 * from the current rating, it stores the new value and records it in analytics. It then redraws
 * every star so that those below the new rating are filled and the rest are empty.
 */
package app.chooser;

import android.view.View;
import android.widget.ImageButton;

import app.common.AnalyticsTracker;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public class RatingStarClickListener implements View.OnClickListener {

    public final MessageMonsterActivity activity;
    public final int rating;

    public RatingStarClickListener(MessageMonsterActivity activity, int rating) {
        this.activity = activity;
        this.rating = rating;
    }

    @Override
    public void onClick(View v) {
        MessageMonsterActivity activity = this.activity;
        int current = activity.ratingValue;
        int rating = this.rating;
        // Tapping the star that matches the current rating does nothing and sends no event.
        if (current != rating) {
            activity.ratingValue = rating;
            AnalyticsTracker.INSTANCE.trackEvent("message_monster_activity", "monster_message_rate_value_changed", "rate", rating);
            // Fill the stars up to the chosen rating, empty the rest
            int i = 0;
            while (true) {
                ImageButton[] stars = this.activity.ratingStars;
                if (i >= stars.length) {
                    break;
                }
                // For example, rating 3 on a five-star row fills indices 0 to 2 and empties
                // indices 3 and 4.
                stars[i].setImageResource(i < this.rating ? R.drawable.star_fill : R.drawable.star_empty);
                i++;
            }
        }
    }
}
