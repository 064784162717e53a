package animation;

import android.animation.ArgbEvaluator;

/**
 * Tweens between two colours: evaluate(fraction) gives the colour that far from start to end.
 */
public class ColorEvaluator<T> {
    private static final ArgbEvaluator ARGB = new ArgbEvaluator();
    public final T start;
    public final T end;

    public ColorEvaluator(T start, T end) {
        this.start = start;
        this.end = end;
    }

    @SuppressWarnings("unchecked")
    public T evaluate(float fraction) {
        return (T) ARGB.evaluate(fraction, start, end);
    }
}
