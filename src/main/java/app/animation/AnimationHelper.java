package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

import app.callbacks.AnimationCallback;

/**
 * Moves a view to an absolute x/y position; the set of the last move is kept so it can be
 * cancelled.
 */
public class AnimationHelper {

    public AnimatorSet animatorSet;
    public Interpolator interpolator;

    public AnimationHelper(Context context) {
    }

    public void animateMove(View view, float x, float y, int delay, int duration,
                            final AnimationCallback callback, Interpolator interpolator) {
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, View.X, x),
                ObjectAnimator.ofFloat(view, View.Y, y));
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(duration);
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        if (callback != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.onAnimationEnd();
                }
            });
        }
        animatorSet.start();
    }

    /**
     * A move with this helper's own interpolator and no callback.
     */
    public void moveTo(View view, float x, float y, int delay, int duration) {
        animateMove(view, x, y, delay, duration, null, interpolator);
    }
}
