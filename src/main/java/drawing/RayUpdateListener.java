package drawing;

import android.animation.ValueAnimator;

import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;

/**
 * Grows or shrinks one ray of a meteor with its animation.
 */
public class RayUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Meteor meteor;
    public final int index;

    public RayUpdateListener(Meteor meteor, int index) {
        this.meteor = meteor;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        meteor.rayLengths[index] = (Float) animation.getAnimatedValue();
        meteor.invalidate();
    }
}
