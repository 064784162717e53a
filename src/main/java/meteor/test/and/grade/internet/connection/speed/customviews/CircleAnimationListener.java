package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;

/**
 * Moves the circle's arc along with its value animation.
 */
public class CircleAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final Circle circle;

    public CircleAnimationListener(Circle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        circle.value = (Float) animation.getAnimatedValue();
        circle.invalidate();
    }
}
