/*
 * Draws a value as a clockwise arc inside a thin ring, with an optional top label, the formatted
 * value and its unit in the centre. Styled attributes read at construction set the range, colours,
 * text sizes and number format, and onMeasure stores the size and radius that onDraw needs.
 * Callers pass values through setValue, which takes effect at once, or animateValue, which
 * animates over 950 ms. Both convert the value to degrees with valueToAngle and refresh valueText
 * and the content description. In inverted mode lower values draw larger arcs.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import androidx.core.content.res.ResourcesCompat;

import app.ui.ResourceIds;

import java.text.DecimalFormat;
import java.text.Format;

import meteor.test.and.grade.internet.connection.speed.R;


import animation.ColorEvaluator;

import app.common.AppUtils;

public class Circle extends View {
    /**
     * These stroke and padding defaults hold only in edit mode; at runtime the constructor
     * replaces them with dp-based sizes.
     */
    public float arcStrokeWidth = 4 * 5;
    public int color = -1;
    public int colorChangeAnimationTime = 900;
    public int fontResId = 0;
    public String formatPattern = "0.0";
    public float height = 0.0f;
    public String label = "";
    public int labelTextSize = 16;
    public int labelTopOffset = 8;
    /**
     * Limit for inverted values: animateValue draws the full range at or below it and shrinks the
     * arc above it.
     */
    public float maxAwesomeValue = 100.0f;
    public float maxValue = 360.0f;
    public float minValue = 0.0f;
    private ValueAnimator colorAnimator;
    public DecimalFormat numberFormat = new DecimalFormat("0.0");
    public Paint outerPaint;
    public float padding = 5 * 2;
    public float radius = 0.0f;
    /**
     * The unconverted input, which drives the text.
     */
    public float rawValue;
    public boolean showInvertedValue = false;
    public boolean showValueLabel = true;
    public float strokeWidth = 5.0f;
    /**
     * An angle in degrees, not the raw input; onDraw uses it as the sweep.
     */
    public float value = 0.0f;
    /**
     * Stays null until a value arrives, which hides the centre text and lets
     * updateContentDescription tell the first zero from later ones.
     */
    public String valueText;
    public int valueLabelOffset = 20;
    public int valueTextSize = 26;
    public String unit = "";
    public int unitTextSize = 12;
    public Paint textPaint;
    public int textColor = -1;
    public Interpolator interpolator;
    public ValueAnimator sizeAnimator;
    public float width = 0.0f;

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index into ResourceIds.layoutAttrIds, so each index must match
        // that array's order.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.layoutAttrIds, 0, 0);
        // In the layout editor nothing is read and the field defaults stay.
        if (!isInEditMode()) {
            try {
                this.color = a.getColor(0, -1);
                this.textColor = a.getColor(7, -1);
                this.minValue = a.getInteger(3, 0);
                this.maxValue = a.getInteger(2, 360);
                String unitAttr = a.getString(12);
                if (unitAttr != null) {
                    this.unit = unitAttr;
                }
                this.fontResId = a.getResourceId(8, 0);
                // minValue and maxValue are set before this conversion because valueToAngle
                // depends on them.
                this.value = valueToAngle(a.getInteger(13, 0));
                this.valueTextSize = a.getDimensionPixelSize(11, AppUtils.dpToPx(context, 26));
                this.labelTextSize = a.getDimensionPixelSize(9, AppUtils.dpToPx(context, 16));
                this.unitTextSize = a.getDimensionPixelSize(10, AppUtils.dpToPx(context, 12));
                this.strokeWidth = AppUtils.dpToPx(context, 1);
                this.arcStrokeWidth = AppUtils.dpToPx(context, 8);
                this.padding = AppUtils.dpToPx(context, 4);
                this.label = a.getString(1);
                this.showValueLabel = a.getBoolean(6, true);
                this.showInvertedValue = a.getBoolean(5, false);
                this.labelTopOffset = (int) getResources().getDimension(R.dimen.speed_circle_top_label_offset);
                this.valueLabelOffset = (int) getResources().getDimension(R.dimen.speed_circle_value_label_offset);
                // A missing or empty pattern keeps the default "0.0".
                String format = a.getString(4);
                if (!TextUtils.isEmpty(format)) {
                    this.formatPattern = format;
                }
                updateNumberFormat();
            } finally {
                a.recycle();
            }
        }
        // One paint draws both the thin ring and the thick arc, and onDraw switches its stroke
        // width between them.
        this.outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outerPaint.setStyle(Paint.Style.STROKE);
        this.outerPaint.setStrokeWidth(this.strokeWidth);
        this.outerPaint.setColor(this.color);
        this.outerPaint.setStrokeCap(Paint.Cap.ROUND);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextSize(this.valueTextSize);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // Only a real font resource replaces the default typeface.
        if (this.fontResId > 0) {
            this.textPaint.setTypeface(ResourcesCompat.getFont(getContext(), this.fontResId));
        }
        // API 21 and later load the platform interpolator resource, while older versions build one
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.anticipate_overshoot);
        } else {
            this.interpolator = new AnticipateOvershootInterpolator();
        }
    }

    /**
     * Blends from the current colour to targetColor over time ms; if the colour is already set,
     * nothing happens.
     */
    public void animateColor(int targetColor, int time) {
        if (this.color != targetColor) {
            // The start colour is taken now, and each frame calls setColor, so a restart
            // mid-animation blends on from the intermediate colour.
            final ColorEvaluator<Integer> colorEvaluator = new ColorEvaluator<>(this.color, targetColor);
            if (colorAnimator != null) {
                // Cancelling the previous animator stops two animators from writing the colour at
                // once.
                colorAnimator.cancel();
            }
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            colorAnimator = valueAnimator;
            valueAnimator.setDuration(time);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Circle.this.setColor(colorEvaluator.evaluate(animation.getAnimatedFraction()));
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Negative values are ignored unless the view is inverted.
     */
    public void animateValue(float value) {
        if ((value >= 0.0f) || this.showInvertedValue) {
            float target = value;
            this.rawValue = value;
            // In inverted mode, a zero or negative input is treated as very large, so the arc
            // drops to its minimum. rawValue 0 then makes the first text the infinity sign.
            if (value <= 0.0f && this.showInvertedValue) {
                target = 100000.0f;
                this.rawValue = 0.0f;
            }
            updateContentDescription();
            float newValue = target;
            // With min 0, max 360 and maxAwesomeValue 100: inverted 50 gives 310, within the
            // limit, so the arc fills to 360 degrees. Inverted 200 gives valueToAngle(360 - 200 +
            // 100) = 260 degrees. A normal 180 gives 180 degrees.
            if (this.showInvertedValue) {
                newValue = this.maxValue - target;
            }
            // Zero or below, including the inverted 100000 case, still gets a short arc of
            // valueToAngle(2), which is 2 degrees for min 0 and max 360.
            if (newValue <= 0.0f) {
                newValue = valueToAngle(2.0f);
            } else if (!this.showInvertedValue || target <= this.maxAwesomeValue) {
                if (this.showInvertedValue) {
                    newValue = this.maxValue;
                }
                newValue = valueToAngle(newValue);
            } else {
                // Inverted values beyond the awesome limit shrink the arc again
                newValue = valueToAngle((this.maxValue - target) + this.maxAwesomeValue);
            }
            // A running animation is ended and then cancelled, and the new one starts from
            // whatever the value field holds.
            if (this.sizeAnimator != null && this.sizeAnimator.isRunning()) {
                this.sizeAnimator.end();
                this.sizeAnimator.cancel();
            }
            this.sizeAnimator = ValueAnimator.ofFloat(this.value, newValue);
            this.sizeAnimator.setDuration(950);
            this.sizeAnimator.setInterpolator(this.interpolator);
            this.sizeAnimator.addUpdateListener(new CircleAnimationListener(this));
            this.sizeAnimator.start();
        }
    }

    // Maps a value clamped to [minValue, maxValue] onto degrees of the arc
    public final float valueToAngle(final float aValue) {
        // If min equals max, the range becomes 1 to avoid dividing by zero; clamping then leaves v
        // at minValue, so the result is 0.
        float v;
        if (aValue < 0.0f) {
            v = 0.0f;
        } else {
            v = aValue;
        }
        if (v > this.maxValue) {
            v = this.maxValue;
        }
        float range = this.maxValue - this.minValue;
        if (range == 0.0f) {
            range = 1.0f;
        }
        if (v < this.minValue) {
            v = this.minValue;
        }
        // The value is offset by minValue, so minValue maps to 0 degrees and maxValue to 360.
        // For example, min 100, max 200, value 150 gives 180 degrees.
        return (360.0f * (v - this.minValue)) / range;
    }

    /**
     * Must be called after formatPattern changes, because formatting reads numberFormat, not the
     * pattern.
     */
    public void updateNumberFormat() {
        this.numberFormat = new DecimalFormat(this.formatPattern);
    }

    /**
     * Switches to whole numbers without touching formatPattern, so updateNumberFormat brings back
     * the configured pattern.
     */
    public void resetNumberFormat() {
        this.numberFormat = new DecimalFormat("0");
    }

    /**
     * Builds valueText from rawValue and sets the accessibility description to it plus a space and
     * the unit.
     */
    public final void updateContentDescription() {
        if (this.rawValue < 0.0f) {
            this.valueText = "-";
        } else if (this.showInvertedValue && this.rawValue > -0.1f && this.rawValue < 0.1f) {
            if (this.valueText == null) {
                this.valueText = String.valueOf('∞');
            } else {
                this.valueText = "0.0";
            }
        } else if (this.rawValue >= 100.0f) {
            this.valueText = this.numberFormat.format(this.rawValue);
        } else {
            this.valueText = this.numberFormat.format(this.rawValue);
        }
        setContentDescription(this.valueText + " " + this.unit);
    }

    public int getColor() {
        return this.color;
    }

    public float getMaxValue() {
        return this.maxValue;
    }

    public float getMinValue() {
        return this.minValue;
    }

    public float getRadius() {
        return this.radius + (this.arcStrokeWidth / 2.0f);
    }

    public String getUnit() {
        return this.unit;
    }

    public float getValue() {
        return this.value;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until onMeasure has stored a non-zero size.
        if (this.height != 0.0f && this.width != 0.0f) {
            canvas.drawCircle(this.width / 2.0f, this.height / 2.0f, this.radius - this.padding, this.outerPaint);
            // The shared paint switches to the thick stroke for the arc and back afterwards, so
            // the ring keeps the thin stroke on the next frame.
            this.outerPaint.setStrokeWidth(this.arcStrokeWidth);
            float sweep = this.value;
            // A zero or negative angle is drawn as a 1-degree arc.
            if (sweep <= 0.0f) {
                sweep = 1.0f;
            }
            // The arc starts at -90 degrees, the top, and sweeps clockwise inside the same inset
            // circle as the ring.
            canvas.drawArc(new RectF(((this.width / 2.0f) - this.radius) + this.padding, ((this.height / 2.0f) - this.radius) + this.padding, ((this.width / 2.0f) + this.radius) - this.padding, ((this.height / 2.0f) + this.radius) - this.padding), -90.0f, sweep, false, this.outerPaint);
            this.outerPaint.setStrokeWidth(this.strokeWidth);
            if (this.label != null && !this.label.isEmpty()) {
                this.textPaint.setTextSize(this.labelTextSize);
                canvas.drawText(this.label, this.width / 2.0f, this.padding + this.labelTopOffset, this.textPaint);
            }
            // The value sits just below the centre, and the unit sits valueLabelOffset further
            // down, each at its own text size.
            if (this.showValueLabel && this.valueText != null) {
                this.textPaint.setTextSize(this.valueTextSize);
                this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText(this.valueText, this.width / 2.0f, (this.height / 2.0f) + this.padding, this.textPaint);
                this.textPaint.setTextSize(this.unitTextSize);
                canvas.drawText(this.unit, this.width / 2.0f, ((this.height / 2.0f) + this.padding) + this.valueLabelOffset, this.textPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float myWidth = MeasureSpec.getSize(widthMeasureSpec);
        float myHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.width = myWidth;
        this.height = myHeight;
        // A wide box uses half the height. Otherwise the radius is half the width, less padding
        // and another 15 dp. For example, 400x300 px gives 150, while 300x400 px with 10 px
        // padding and 15 dp = 30 px gives 110.
        if (myWidth > myHeight) {
            this.radius = myHeight / 2.0f;
        } else {
            this.radius = (myWidth / 2.0f) - this.padding;
            this.radius -= AppUtils.dpToPx(getContext(), 15);
        }
        postInvalidate();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        // Before the paint exists, only the field changes.
        if (this.outerPaint != null) {
            this.outerPaint.setColor(color);
            postInvalidate();
        }
    }

    public void setColorChangeAnimationTime(int aColorChangeAnimation) {
        this.colorChangeAnimationTime = aColorChangeAnimation;
    }

    public void setLabel(String aLabel) {
        this.label = aLabel;
    }

    public void setMaxAwesomePingValue(float aMaxValue) {
        this.maxAwesomeValue = aMaxValue;
    }

    /**
     * Rejects negatives and anything not strictly above minValue. To shift the range upward, raise
     * the maximum first: with 0 to 360, setMinValue(400) throws, but setMaxValue(500) followed by
     * setMinValue(400) works.
     */
    public void setMaxValue(final float aMaxValue) {
        if (aMaxValue < 0.0f) {
            throw new IllegalArgumentException("maxValue: " + aMaxValue + " < 0");
        } else if (aMaxValue < this.minValue) {
            throw new IllegalArgumentException("maxValue: " + aMaxValue + " + < mMinValue: " + this.minValue);
        } else if (aMaxValue == this.minValue) {
            throw new IllegalArgumentException("maxValue" + aMaxValue + " == mMinValue: " + this.minValue);
        } else {
            this.maxValue = aMaxValue;
        }
    }

    public void setMinValue(final float aMinValue) {
        if (aMinValue < 0.0f) {
            throw new IllegalArgumentException("minValue: " + aMinValue + " < 0");
        } else if (aMinValue > this.maxValue) {
            throw new IllegalArgumentException("minValue: " + aMinValue + " > mMaxValue: " + this.maxValue);
        } else if (aMinValue == this.maxValue) {
            throw new IllegalArgumentException("minValue: " + aMinValue + " == mMaxValue: " + this.maxValue);
        } else {
            this.minValue = aMinValue;
        }
    }

    /**
     * The argument must be a DecimalFormat or the cast throws ClassCastException;
     * updateNumberFormat later overwrites it from formatPattern.
     */
    public void setNumberFormat(Format aFormat) {
        this.numberFormat = (DecimalFormat) aFormat;
    }

    public void setShowInvertedValue(boolean aShowInvertedValue) {
        this.showInvertedValue = aShowInvertedValue;
    }

    public void setShowValueLabel(boolean aShowValueLabel) {
        this.showValueLabel = aShowValueLabel;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (this.textPaint != null) {
            this.textPaint.setColor(textColor);
        }
    }

    public void setUnit(String aUnit) {
        this.unit = aUnit;
    }

    /**
     * Sets the arc at once without animation and ignores negative input even when inverted.
     * Inverted with max 360, an input of 60 becomes 300 degrees.
     */
    public void setValue(float aValue) {
        float angle = aValue;
        if (angle < 0.0f) {
            return;
        }
        this.rawValue = aValue;
        updateContentDescription();
        if (this.showInvertedValue) {
            angle = this.maxValue - angle;
        }
        this.value = valueToAngle(angle);
        postInvalidate();
    }
}
