/*
 * Handles a tap on one star of a RatingView. When the tapped index differs from the current
 * rating, it stores it, reports it through the owner's context if that context is a
 * ResultListener, and redraws every star; tapping the current rating again does nothing.
 */
package app.loader;

import android.view.View;

import listeners.ResultListener;
import meteor.test.and.grade.internet.connection.speed.R;

public class StarClickListener implements View.OnClickListener {

    public final RatingView owner;
    public final int starIndex;

    public StarClickListener(RatingView owner, int starIndex) {
        this.owner = owner;
        this.starIndex = starIndex;
    }

    @Override
    public void onClick(View v) {
        if (owner.rating != starIndex) {
            owner.rating = starIndex;
            if (owner.context instanceof ResultListener) {
                ((ResultListener) owner.context).onDialogDismissed(owner.rating);
            }
            for (int i = 0; i < owner.starButtons.length; i++) {
                // Example: starIndex 3 fills buttons 0, 1 and 2 and empties all later ones.
                owner.starButtons[i].setImageResource(i < starIndex
                        ? R.drawable.star_fill : R.drawable.star_empty);
            }
        }
    }
}
