/*
 * When the animation it listens to ends, fades the owner RatingView's googlePlayText back to full
 * opacity over 200 ms.
 */
package app.loader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class FadeOutAnimatorListener extends AnimatorListenerAdapter {

    public final RatingView owner;

    public FadeOutAnimatorListener(RatingView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.googlePlayText.animate().alpha(1f).setDuration(200).start();
    }
}
