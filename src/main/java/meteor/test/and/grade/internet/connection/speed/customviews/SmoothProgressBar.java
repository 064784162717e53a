/*
 * Tints a ProgressBar's progress drawable with a color filter in SRC_ATOP mode, either at once
 * through setColor or as a fade through animateColor. color records the last requested color and
 * colorAnimator the running fade, and both setters cancel that fade first.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import animation.ColorEvaluator;

public class SmoothProgressBar extends ProgressBar {

    public int animationDuration = 900;
    public int color = 0;
    private ValueAnimator colorAnimator;

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorChangeAnimationDuration(int duration) {
        if (duration == animationDuration) {
            return;
        }
        animationDuration = duration;
    }

    public void setColor(int color) {
        if (color == this.color) {
            return;
        }
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        this.color = color;
        // mutate gives this drawable its own state, so the filter doesn't spread to other
        // drawables loaded from the same resource.
        getProgressDrawable().mutate().setColorFilter(this.color, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    public void animateColor(int color) {
        if (color == this.color) {
            return;
        }
        final ColorEvaluator<Integer> colorEvaluator = new ColorEvaluator<>(this.color, color);
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        colorAnimator = va;
        va.setDuration(animationDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newColor = colorEvaluator.evaluate(animation.getAnimatedFraction());
                getProgressDrawable().mutate().setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
            }
        });
        va.start();
        // The target is stored as soon as the fade starts, so a repeated call with the same target
        // returns early, and a new fade starts from this target rather than from the color shown
        // mid-fade.
        this.color = color;

    }
}
