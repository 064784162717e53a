package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.callbacks.AnimationCallback;

/**
 * Resizes a view's layout width and height together to one square size.
 */
public class AnimationGroup {

    public AnimationGroup(Context context) {
    }

    public void resizeView(View view, int size, int duration) {
        resizeDelayed(view, size, 0, duration, null);
    }

    public void resizeWithCallback(View view, int size, int duration, AnimationCallback callback) {
        resizeDelayed(view, size, 0, duration, callback);
    }

    public void resizeDelayed(final View view, float size, int delay, int duration,
                              final AnimationCallback callback) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // A wrap_content view starts from its laid-out width.
        ValueAnimator animator = ValueAnimator.ofInt(
                params.width >= 0 ? params.width : view.getWidth(), (int) size);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.width = (Integer) animation.getAnimatedValue();
                params.height = params.width;
                view.setLayoutParams(params);
            }
        });
        if (callback != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.onAnimationEnd();
                }
            });
        }
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.start();
    }
}
