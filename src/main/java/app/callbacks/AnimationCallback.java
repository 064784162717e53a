package app.callbacks;

/**
 * Runs when an animation has finished.
 */
public interface AnimationCallback {
    void onAnimationEnd();
}
