/*
 * A rating badge: a text view whose label, background drawable and text colour follow a
 * PerformanceRating. The constructor applies styled attributes in a fixed order, so bold and
 * shadow are known before the rating picks text and background. Label text and colour attributes
 * then override what the rating set. Centred gravity and fixed padding are applied again after
 * each background change.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.ResourceIds;

import meteor.test.and.grade.internet.connection.speed.R;

import app.performance.PerformanceRating;

import app.common.AppUtils;
import app.common.Logger;
import app.common.ThemeColors;

public class CircularTextView extends AppCompatTextView {
    /**
     * The label colour used when the layout gives none.
     */
    public static final int DEFAULT_TEXT_COLOR = Color.parseColor("#FFFFFF");
    /**
     * When true, setLabelText shows only the first character of any label.
     */
    public boolean bold = false;
    /**
     * Read only when setColorByResult runs, so a change takes effect on the next rating.
     */
    public boolean showShadow = false;

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.circular_text_view_size));
        // Indexes follow the order of ResourceIds.buttonAttrIds. An exception while applying them
        // is logged, and construction keeps whatever was set before it.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.buttonAttrIds, 0, 0);
        try {
            setStyle(a.getBoolean(3, false));
            setShowShadow(a.getBoolean(4, false));
            // The rating writes its own text and colour. A missing label is skipped by
            // setLabelText, but the colour below always replaces the rating's, falling back to
            // white.
            setPerformance(a.getInteger(2, 0));
            setLabelText(a.getString(0));
            setLabelTextColor(a.getColor(1, DEFAULT_TEXT_COLOR));
        } catch (Exception e) {
            Logger.logException("CircularTextView", e);
        } finally {
            a.recycle();
        }
        applyPadding();
    }

    /**
     * Picks the shadow or plain drawable for the rating plus the matching theme text colour; POOR
     * and any unlisted rating fall to the poor style.
     */
    private void setColorByResult(PerformanceRating speedPerformance) {
        int backgroundResId;
        int textColor;
        switch (speedPerformance) {
            case OK:
                backgroundResId = this.showShadow ? R.drawable.background_color_speed_ok_with_shadow : R.drawable.background_color_speed_ok;
                textColor = ThemeColors.INSTANCE.getColorOkText();
                break;
            case VERY_GOOD:
                backgroundResId = this.showShadow ? R.drawable.background_color_speed_very_good_with_shadow : R.drawable.background_color_speed_very_good;
                textColor = ThemeColors.INSTANCE.getColorVeryGoodText();
                break;
            case AWESOME:
                backgroundResId = this.showShadow ? R.drawable.background_color_speed_awnsome_with_shadow : R.drawable.background_color_speed_awnsome;
                textColor = ThemeColors.INSTANCE.getColorAwesomeText();
                break;
            case ROCKET:
                backgroundResId = this.showShadow ? R.drawable.background_color_speed_rocket_with_shadow : R.drawable.background_color_speed_rocket;
                textColor = ThemeColors.INSTANCE.getColorRocketText();
                break;
            default:
                backgroundResId = this.showShadow ? R.drawable.background_color_speed_poor_with_shadow : R.drawable.background_color_speed_poor;
                textColor = ThemeColors.INSTANCE.getColorPoorText();
                break;
        }
        setBackgroundResource(backgroundResId);
        setTextColor(textColor);
        // Applied again after the background change so the badge keeps the same padding whatever
        // drawable was set.
        applyPadding();
    }

    /**
     * Maps the attribute integers 1 to 4 onto OK through ROCKET; 0, the default, and any other
     * number give POOR.
     */
    private void setPerformance(int performance) {
        switch (performance) {
            case 1:
                setPerformance(PerformanceRating.OK);
                return;
            case 2:
                setPerformance(PerformanceRating.VERY_GOOD);
                return;
            case 3:
                setPerformance(PerformanceRating.AWESOME);
                return;
            case 4:
                setPerformance(PerformanceRating.ROCKET);
                return;
            default:
                setPerformance(PerformanceRating.POOR);
                return;
        }
    }

    /**
     * Sets 10 dp at start and end and 5 dp at top and bottom, with centred text.
     */
    public void applyPadding() {
        setGravity(Gravity.CENTER);
        int paddingStartEnd = AppUtils.dpToPx(getContext(), 10);
        int paddingTopBottom = AppUtils.dpToPx(getContext(), 5);
        setPaddingRelative(paddingStartEnd, paddingTopBottom, paddingStartEnd, paddingTopBottom);
    }

    public void setLabelText(String label) {
        // A null or empty label leaves the current text in place.
        if (label != null && !label.isEmpty()) {
            if (this.bold) {
                // A bold label such as "Fast" is shown as "F".
                label = String.valueOf(label.charAt(0));
            }
            setText(label);
            postInvalidate();
        }
    }

    public void setLabelTextColor(int color) {
        setTextColor(color);
        postInvalidate();
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        postInvalidate();
    }

    /**
     * Only adds bold: false records the flag but keeps the current typeface.
     */
    public void setStyle(boolean bold) {
        this.bold = bold;
        if (bold) {
            setTypeface(getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Null is ignored. Every rating sets its localized text and its colours, and the text goes
     * through setLabelText, so bold mode cuts it to one letter.
     */
    public void setPerformance(PerformanceRating performance) {
        if (performance != null) {
            Resources res = getResources();
            String text;
            switch (performance) {
                case OK:
                    text = res.getString(R.string.result_good);
                    setColorByResult(performance);
                    break;
                case VERY_GOOD:
                    text = res.getString(R.string.result_very_good);
                    setColorByResult(performance);
                    break;
                case AWESOME:
                    text = res.getString(R.string.result_awesome);
                    setColorByResult(performance);
                    break;
                case ROCKET:
                    text = res.getString(R.string.result_rocket);
                    setColorByResult(performance);
                    break;
                default:
                    text = res.getString(R.string.result_poor);
                    setColorByResult(performance);
                    break;
            }
            setLabelText(text);
        }
    }
}
