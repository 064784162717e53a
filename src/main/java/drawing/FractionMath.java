package drawing;

import android.graphics.Paint;

/**
 * Moves a coordinate back (toward 0) by a share of the paint's stroke width.
 */
public final class FractionMath {
    public static float offset(Paint paint, float divisor, float value) {
        return value - paint.getStrokeWidth() / divisor;
    }
}
