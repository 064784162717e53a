/*
 * Runs after an earlier animation finishes and then moves the owner MonsterView's monsterLayout to
 * a fixed target point, using the owner's moveAnimator and overshoot interpolator.
 */
package app.loader;

import android.graphics.PointF;

import app.callbacks.AnimationCallback;

public class MonsterMoveCallback implements AnimationCallback {

    public final MonsterView owner;
    public final PointF target;

    public MonsterMoveCallback(MonsterView owner, PointF target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onAnimationEnd() {
        owner.moveAnimator.animateMove(owner.monsterLayout,
                target.x, target.y, 0, 300, null, owner.overshoot);
    }
}
