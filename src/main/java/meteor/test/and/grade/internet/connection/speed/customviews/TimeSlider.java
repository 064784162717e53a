package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import listeners.TimeSliderListener;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The history's time range picker: day, week, month and three months, as values 0 to 3.
 */
public class TimeSlider extends LinearLayout {

    public final TextView[] steps = new TextView[4];
    public int value = 0;
    public TimeSliderListener listener;

    public TimeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int[] labels = {R.string.time_slider_day, R.string.time_slider_week,
                R.string.time_slider_month, R.string.time_slider_three_months};
        for (int i = 0; i < labels.length; i++) {
            final int step = i;
            steps[i] = new TextView(context);
            steps[i].setText(labels[i]);
            steps[i].setGravity(Gravity.CENTER);
            steps[i].setPadding(0, 16, 0, 16);
            steps[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setValue(step);
                    if (listener != null) {
                        listener.onTimeSliderValueChanged(step);
                    }
                }
            });
            addView(steps[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        setValue(value);
    }

    public void setOnTimeSliderValueChange(TimeSliderListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the step without telling the listener.
     */
    public void setValue(int value) {
        this.value = value;
        for (int i = 0; i < steps.length; i++) {
            steps[i].setTypeface(null, i == value ? Typeface.BOLD : Typeface.NORMAL);
            steps[i].setAlpha(i == value ? 1f : 0.5f);
        }
    }
}
