/*
 * Draws a circle hugging one edge of the view, with five straight rays running away from it whose
 * lengths keep changing at random. A caller sets the pace with setValue, which fixes the random
 * range and the period, then calls start; meteorRunnable then reposts itself on handler and starts
 * one ValueAnimator per ray, each driving a RayUpdateListener for that ray index. onMeasure stores
 * width, height and the circle radius inset, which setValue, the runnable and onDraw all rely on;
 * until a nonzero size is measured they skip work or retry. Colors come from XML attributes and
 * can be set or animated later, and each change rebuilds the gradient shader on fillPaint.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import app.ui.ResourceIds;

import java.util.Random;

import drawing.FractionMath;
import drawing.RayUpdateListener;
import drawing.StrokeMath;

import animation.ColorEvaluator;

public class Meteor extends View {

    /**
     * Paints the five rays: its shader is the gradient from updateShader, and its stroke width is
     * dotWidth.
     */
    public Paint fillPaint;
    /**
     * Paints the circle outline in the solid color, with width strokeWidth.
     */
    public Paint strokePaint;
    public int height = 0;
    public int width = 0;
    public int defaultColor = Color.WHITE;
    public int defaultGradientColor = Color.BLUE;
    /**
     * Given in dp until the constructor multiplies it by display density, so 6 at density 2
     * becomes 12 px; in edit mode it stays 6.
     */
    public float strokeWidth = 6;
    public float dotWidth = 2.5f;
    /**
     * Circle radius, set by onMeasure to half the shorter side less half the stroke so the stroked
     * circle just reaches the view's edges; the angled rays start this far from the circle's
     * center.
     */
    public float inset = 0;
    /**
     * Current ray lengths in px: index 0 is one edge ray, 1 to 3 are the rays starting on the
     * circle, and 4 is the other edge ray.
     */
    public float[] rayLengths = new float[5];
    public Position position = Position.TOP;
    /**
     * The circle's color and the gradient's start color; gradientColor is the gradient's end
     * color.
     */
    public int color = 0;
    public int gradientColor = 0;
    public int backgroundColor = 0;
    private ValueAnimator colorAnimator;
    public int animationDuration = 500;
    public int colorAnimationTime = 900;
    public Random random = new Random();
    public Handler handler = new Handler();
    public Interpolator interpolator;
    /**
     * Scratch coordinates that onDraw reuses for each ray.
     */
    public float tempX = 0;
    public float tempY = 0;
    /**
     * Both are set by setValue: each new ray length is baseOffset plus a random int in [0,
     * randomRange), and 0 means no new lengths are chosen.
     */
    public int randomRange = 0;
    public int baseOffset = 0;
    public boolean running = false;

    // Animates every ray towards a new random length once per animation period
    public Runnable meteorRunnable = new Runnable() {
        @Override
        public void run() {
            // Before the first measure there is no size to work from, so this polls again in 100
            // ms instead of animating.
            if (height == 0 || width == 0) {
                handler.postDelayed(this, 100);
                return;
            }
            // nextInt would throw for a bound below 1, so while setValue hasn't given a positive
            // value this round animates nothing but the loop keeps going.
            if (randomRange < 1) {
                // if not initialized with value yet continue
            } else {

                for (int i = 0; i < 5; i++) {
                    // With baseOffset 188 and randomRange 612, a new length falls between 188 and
                    // 799 px.
                    float newValue = random.nextInt(randomRange) + baseOffset;
                    // Each animation starts from the ray's current length, so the ray moves on
                    // from where it is.
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(rayLengths[i], newValue);
                    valueAnimator.setDuration(animationDuration);
                    valueAnimator.setInterpolator(interpolator);
                    valueAnimator.addUpdateListener(new RayUpdateListener(Meteor.this, i));
                    valueAnimator.start();
                }
            }
            // Reposting after exactly animationDuration makes each round begin as the previous
            // round's animators finish.
            handler.postDelayed(this, animationDuration);
        }
    };

    /**
     * Runs a fraction from 0 to 1 over colorAnimationTime ms and writes the evaluator's result
     * into both color and gradientColor, so at the end both equal the target and the gradient is
     * one color. The evaluator starts from the current color, so a fade started mid-fade continues
     * from the partly changed color, and the old animator is cancelled so the two don't write in
     * turn.
     */
    public void animateColor(int color) {
        final ColorEvaluator<Integer> colorEvaluator = new ColorEvaluator<>(this.color, color);
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        colorAnimator = va;
        va.setDuration(colorAnimationTime);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Meteor.this.color = colorEvaluator.evaluate(animation.getAnimatedFraction());
                gradientColor = colorEvaluator.evaluate(animation.getAnimatedFraction());
                updateShader();
            }
        });
        va.start();

    }

    /**
     * Edge the circle sits on; getValue is the number that setPosition and getShader match on.
     * onDraw checks only LEFT when the view is wider than tall, and only TOP otherwise; any other
     * value puts the circle on the opposite edge.
     */
    public enum Position {
        TOP(0), BOTTOM(1), RIGHT(2), LEFT(3);

        private int value;

        Position(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public Meteor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor's preview the styled attributes aren't read, so the field defaults
        // stay and the widths aren't scaled by density.
        if (!isInEditMode()) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    ResourceIds.colorAttrIds,
                    0, 0);
            try {
                // Index 1 of the attribute array gives color, index 0 gives gradientColor and
                // index 2 gives the position, each with a default when unset.
                color = a.getColor(1, defaultColor);
                gradientColor = a.getColor(0, defaultGradientColor);
                strokeWidth = strokeWidth * context.getResources().getDisplayMetrics().density;
                dotWidth = dotWidth * context.getResources().getDisplayMetrics().density;

                // Only a plain ColorDrawable background is copied; otherwise backgroundColor stays
                // 0, which onDraw paints as transparent.
                Drawable bgrDrawable = getBackground();
                if (bgrDrawable instanceof ColorDrawable) {
                    backgroundColor = ((ColorDrawable) bgrDrawable).getColor();
                }
                setPosition(a.getInteger(2, 0));
            } finally {
                // The TypedArray is recycled even if a read throws.
                a.recycle();
            }
        }
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(dotWidth);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color);

        for (int i = 0; i < 5; i++) {
            // Until the first setValue round, the rays start at random lengths from 0 to 249 px.
            rayLengths[i] = random.nextInt(250);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolator = AnimationUtils
                    .loadInterpolator(getContext(), android.R.interpolator.accelerate_cubic);
        } else {
            interpolator = new AccelerateInterpolator();
        }
    }

    /**
     * Builds a linear gradient from color to gradientColor across the view's diagonal. TOP and
     * LEFT run from top-left to bottom-right, BOTTOM from bottom-left to top-right, and RIGHT from
     * top-right to bottom-left, and CLAMP keeps the end colors past the line's ends. It reads
     * width and height, so it has to be rebuilt when they change, as onMeasure does.
     */
    private Shader getShader() {
        switch (position.getValue()) {
            case 0:
                return new LinearGradient(0, 0, width, height, color, gradientColor, Shader.TileMode.CLAMP);
            case 1:
                return new LinearGradient(0, height, width, 0, color, gradientColor, Shader.TileMode.CLAMP);
            case 2:
                return new LinearGradient(width, 0, 0, height, color, gradientColor, Shader.TileMode.CLAMP);
            case 3:
                return new LinearGradient(0, 0, width, height, color, gradientColor, Shader.TileMode.CLAMP);
            default:
                throw new IllegalArgumentException("Position wrong");
        }
    }

    /**
     * Maps the integer attribute to a Position, and any value outside 0 to 3 falls back to TOP.
     */
    private void setPosition(int positionValue) {
        switch (positionValue) {
            case 0:
                position = Position.TOP;
                break;
            case 1:
                position = Position.BOTTOM;
                break;
            case 2:
                position = Position.RIGHT;
                break;
            case 3:
                position = Position.LEFT;
                break;
            default:
                position = Position.TOP;
                break;

        }
    }

    /**
     * Only fillPaint gets the gradient; the circle's strokePaint stays solid and is recolored in
     * onDraw. No invalidate happens here.
     */
    public final void updateShader() {
        Shader shader = getShader();
        fillPaint.setShader(shader);
    }

    /**
     * stop runs first and removes any queued meteorRunnable, so a repeated call restarts the loop
     * instead of stacking a second posting chain.
     */
    public void start() {
        stop();
        if (handler != null && !running) {
            running = true;
            handler.post(meteorRunnable);
        }

    }

    /**
     * Removes only the queued runs; ray animators that have already started keep going to their
     * end.
     */
    public void stop() {
        if (handler != null && running && meteorRunnable != null) {
            running = false;
            handler.removeCallbacks(meteorRunnable);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (height == 0 || width == 0) {
            return;
        }
        // Fills the whole view with backgroundColor, covering the previous frame.
        canvas.drawColor(backgroundColor);
        // A landscape view puts the circle on the left or right edge with horizontal rays;
        // otherwise the circle sits on the top or bottom edge with vertical rays.
        if (width > height) {
            if (position == Position.LEFT) {
                // The first ray runs along the top edge, rightward from the circle's side, with
                // its y derived from the stroke width by FractionMath.offset.
                tempX = inset;
                tempY = fillPaint.getStrokeWidth();
                canvas.drawLine(tempX + fillPaint.getStrokeWidth() * 1.5f,
                        FractionMath.offset(fillPaint, 2f, tempY), tempX + fillPaint.getStrokeWidth() + rayLengths[0],
                        FractionMath.offset(fillPaint, 2f, tempY), fillPaint);
                // The three middle rays start on the circle at 0°, 34° and -34°; with height 200
                // and inset 94, that gives (194, 100) at 0° and about (177.9, 152.6) at 34°, below
                // the center because canvas y grows downward.
                tempX = (float) ((height / 2) + (inset * Math.cos(Math.toRadians(0))));
                tempY = (float) ((height / 2) + (inset * Math.sin(Math.toRadians(0))));
                canvas.drawLine(tempX, tempY, tempX + rayLengths[1], tempY, fillPaint);

                tempX = (float) ((height / 2) + (inset * Math.cos(Math.toRadians(34))));
                tempY = (float) ((height / 2) + (inset * Math.sin(Math.toRadians(34))));
                canvas.drawLine(tempX, tempY, tempX + rayLengths[2], tempY, fillPaint);

                tempX = (float) ((height / 2) + (inset * Math.cos(Math.toRadians(-34))));
                tempY = (float) ((height / 2) + (inset * Math.sin(Math.toRadians(-34))));
                canvas.drawLine(tempX, tempY, tempX + rayLengths[3], tempY, fillPaint);

                tempX = inset;
                tempY = height - fillPaint.getStrokeWidth();
                canvas.drawLine(tempX + fillPaint.getStrokeWidth() * 1.5f,
                        StrokeMath.offset(fillPaint, 2f, tempY),
                        tempX + fillPaint.getStrokeWidth() + rayLengths[4],
                        StrokeMath.offset(fillPaint, 2f, tempY), fillPaint);

                // Style and color are set on every draw, so color changes from setColor or
                // animateColor reach the outline on the next frame.
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                tempX = inset;
                canvas.drawCircle(StrokeMath.offset(strokePaint, 2f, tempX), (height / 2),
                        inset, strokePaint);


            } else {
                // This mirrors the left case: the circle sits at the right edge, x is measured
                // from width, and rays run leftward by subtracting their lengths.
                tempX = width - inset;
                tempX = FractionMath.offset(fillPaint, 2f, tempX);
                tempY = fillPaint.getStrokeWidth() / 2f;
                canvas.drawLine(tempX, tempY, tempX - rayLengths[0], tempY, fillPaint);

                tempX = (float) ((width - (height / 2)) - (inset * Math.cos(Math.toRadians(0))));
                tempY = (float) ((height / 2) + (inset * Math.sin(Math.toRadians(0))));
                canvas.drawLine(tempX, tempY, tempX - rayLengths[1], tempY, fillPaint);

                tempX = (float) ((width - (height / 2)) - (inset * Math.cos(Math.toRadians(-34))));
                tempY = (float) ((height / 2) + (inset * Math.sin(Math.toRadians(-34))));
                canvas.drawLine(tempX, tempY, tempX - rayLengths[2], tempY, fillPaint);

                tempX = (float) ((width - (height / 2)) - (inset * Math.cos(Math.toRadians(34))));
                tempY = (float) ((height / 2) + (inset * Math.sin(Math.toRadians(34))));
                canvas.drawLine(tempX, tempY, tempX - rayLengths[3], tempY, fillPaint);

                tempX = width - inset;
                tempX = FractionMath.offset(fillPaint, 2f, tempX);
                tempY = height - fillPaint.getStrokeWidth();
                canvas.drawLine(tempX, StrokeMath.offset(fillPaint, 2f, tempY),
                        tempX - rayLengths[4],
                        StrokeMath.offset(fillPaint, 2f, tempY), fillPaint);

                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                canvas.drawCircle(FractionMath.offset(strokePaint, 2f, width - inset), (height / 2),
                        inset, strokePaint);
            }
        } else {
            // Portrait TOP: the circle sits at the top and the rays hang down from y near width/2.
            if (position == Position.TOP) {
                tempX = 0;
                tempY = width / 2;
                canvas.drawLine(StrokeMath.offset(fillPaint, 2f, tempX),
                        FractionMath.offset(fillPaint, 4f, tempY),
                        StrokeMath.offset(fillPaint, 2f, tempX),
                        FractionMath.offset(fillPaint, 4f, tempY) + rayLengths[0],
                        fillPaint);

                // The middle rays start on the circle at 90°, 57.5° and 122.5°; with width 200 and
                // inset 94, 90° gives about (100, 194), straight below the center, and 57.5° about
                // (150.5, 179.3), while 122.5° lies at the mirror-image x.
                tempX = (float) ((width / 2) + (inset * Math.cos(Math.toRadians(90))));
                tempY = (float) ((width / 2) + (inset * Math.sin(Math.toRadians(90))));
                canvas.drawLine(tempX,
                        FractionMath.offset(fillPaint, 4f, tempY),
                        tempX,
                        FractionMath.offset(fillPaint, 4f, tempY) + rayLengths[1],
                        fillPaint);

                tempX = (float) ((width / 2) + (inset * Math.cos(Math.toRadians(57.5))));
                tempY = (float) ((width / 2) + (inset * Math.sin(Math.toRadians(57.5))));
                canvas.drawLine(tempX,
                        FractionMath.offset(fillPaint, 4f, tempY),
                        tempX,
                        FractionMath.offset(fillPaint, 4f, tempY) + rayLengths[2],
                        fillPaint);

                tempX = (float) ((width / 2) + (inset * Math.cos(Math.toRadians(122.5))));
                tempY = (float) ((width / 2) + (inset * Math.sin(Math.toRadians(122.5))));
                canvas.drawLine(tempX,
                        FractionMath.offset(fillPaint, 4f, tempY),
                        tempX,
                        FractionMath.offset(fillPaint, 4f, tempY) + rayLengths[3],
                        fillPaint);


                // An edge ray down the right side; sin(0) is 0, so tempY is just width/2.
                tempX = width - fillPaint.getStrokeWidth();
                tempY = (float) ((width / 2) + (inset * Math.sin(Math.toRadians(0))));
                canvas.drawLine(StrokeMath.offset(fillPaint, 2f, tempX),
                        FractionMath.offset(fillPaint, 4f, tempY),
                        StrokeMath.offset(fillPaint, 2f, tempX),
                        FractionMath.offset(fillPaint, 4f, tempY) + rayLengths[4],
                        fillPaint);

                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                canvas.drawCircle((width / 2), StrokeMath.offset(strokePaint, 2f, inset),
                        inset, strokePaint);


            } else {
                // The bottom case mirrors TOP: y is taken as height minus the TOP value, and rays
                // run upward by subtracting their lengths.
                tempX = 0;
                tempY = height - width / 2;
                canvas.drawLine(StrokeMath.offset(fillPaint, 2f, tempX),
                        FractionMath.offset(fillPaint, 4f, tempY),
                        StrokeMath.offset(fillPaint, 2f, tempX),
                        FractionMath.offset(fillPaint, 4f, tempY) - rayLengths[0],
                        fillPaint);

                tempX = (float) ((width / 2) + (inset * Math.cos(Math.toRadians(90))));
                tempY = (float) ((width / 2) + (inset * Math.sin(Math.toRadians(90))));
                canvas.drawLine(tempX,
                        FractionMath.offset(fillPaint, 4f, height - tempY),
                        tempX,
                        FractionMath.offset(fillPaint, 4f, height - tempY) - rayLengths[1],
                        fillPaint);

                tempX = (float) ((width / 2) + (inset * Math.cos(Math.toRadians(57.5))));
                tempY = (float) ((width / 2) + (inset * Math.sin(Math.toRadians(57.5))));
                canvas.drawLine(tempX,
                        FractionMath.offset(fillPaint, 4f, height - tempY),
                        tempX,
                        FractionMath.offset(fillPaint, 4f, height - tempY) - rayLengths[2],
                        fillPaint);

                tempX = (float) ((width / 2) + (inset * Math.cos(Math.toRadians(122.5))));
                tempY = (float) ((width / 2) + (inset * Math.sin(Math.toRadians(122.5))));
                canvas.drawLine(tempX,
                        FractionMath.offset(fillPaint, 4f, height - tempY),
                        tempX,
                        FractionMath.offset(fillPaint, 4f, height - tempY) - rayLengths[3],
                        fillPaint);


                tempX = width - fillPaint.getStrokeWidth();
                tempY = (float) ((width / 2) + (inset * Math.sin(Math.toRadians(0))));
                canvas.drawLine(StrokeMath.offset(fillPaint, 2f, tempX),
                        FractionMath.offset(fillPaint, 4f, height - tempY),
                        StrokeMath.offset(fillPaint, 2f, tempX),
                        FractionMath.offset(fillPaint, 4f, height - tempY) - rayLengths[4],
                        fillPaint);

                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                canvas.drawCircle((width / 2), FractionMath.offset(strokePaint, 2f, height - inset),
                        inset, strokePaint);


            }

        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, so under an AT_MOST spec the view claims the
        // whole limit.
        width = View.MeasureSpec.getSize(widthMeasureSpec);
        height = View.MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a 1000×200 view and a 12 px stroke, inset = 100 - 6 = 94; the int division makes a
        // height of 201 give the same result.
        if (width > height) {
            inset = (height / 2) - strokeWidth / 2f;
        } else {
            inset = (width / 2) - strokeWidth / 2f;
        }

        // The gradient depends on the new size, so it is rebuilt before the redraw.
        updateShader();
        invalidate();
    }

    /**
     * Cancels a running color animation first so its next frame can't overwrite this color;
     * gradientColor is left unchanged.
     */
    public void setColor(int color) {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        this.color = color;
        updateShader();
    }

    /**
     * Cancels a running color animation for the same reason; the circle's color is left unchanged.
     */
    public void setGradientColor(int gradientColor) {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        this.gradientColor = gradientColor;
        updateShader();
    }

    /**
     * Applies from the next animateColor call; a fade already running keeps its duration.
     */
    public void setColorAnimationTime(int colorAnimationTime) {
        this.colorAnimationTime = colorAnimationTime;
    }

    public void setValue(int value) {
        // Ignored before the first measure, because the range depends on size and inset.
        if (height == 0 || width == 0) {
            return;
        }
        if (value < 0) {
            value = 0;
        }
        // value 0 gives 200 ms and value 1 or more gives 100 ms.
        animationDuration = 200 - (Math.min(value, 1) * 100);
        // For a 1000×200 view with inset 94, baseOffset = 188 and randomRange = (800 - 188) ×
        // value, so value 3 gives 1836; value 0 gives 0, which stops new lengths being picked.
        baseOffset = (int) (inset * 2f);
        randomRange = ((int) (Math.max(width, height) * 0.8f) - baseOffset) * value;
    }
}
