package drawing;

import android.graphics.Paint;

/**
 * Moves a coordinate forward by a share of the paint's stroke width.
 */
public final class StrokeMath {
    public static float offset(Paint paint, float divisor, float value) {
        return value + paint.getStrokeWidth() / divisor;
    }
}
