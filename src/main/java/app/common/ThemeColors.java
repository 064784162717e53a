/*
 * Holds the speed-rating colours of the current theme in one shared instance: init reads eleven
 * theme attributes once, and the getters and getColorForPerformance return those cached values.
 * init must run with a themed context before any getter is used, since every field stays 0 until
 * then, and must run again for a theme change to show.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import app.performance.PerformanceRating;
import meteor.test.and.grade.internet.connection.speed.R;

public enum ThemeColors {
  INSTANCE;

  private int mColorRocket;
  private int mColorAwesome;
  private int mColorVeryGood;
  private int mColorOk;
  private int mColorPoor;

  private int mColorRocketText;
  private int mColorAwesomeText;
  private int mColorVeryGoodText;
  private int mColorOkText;
  private int mColorPoorText;

  private int mColorRocketInverted;

  /**
   * Each attribute's position in the array is the index read below, so adding or reordering one
   * means changing both; the fallback colours apply where the theme defines no value.
   */
  @SuppressLint("ResourceType")
  public void init(Context context) {
    Resources.Theme theme = context.getTheme();

    TypedArray ta = theme.obtainStyledAttributes(
        new int[]{
            R.attr.speed_rocket,
            R.attr.speed_awesome,
            R.attr.speed_very_good,
            R.attr.speed_ok,
            R.attr.speed_poor,
            R.attr.speed_rocket_text,
            R.attr.speed_awesome_text,
            R.attr.speed_very_good_text,
            R.attr.speed_ok_text,
            R.attr.speed_poor_text,
            R.attr.speed_rocket_inverted
        }
    );

    mColorRocket = ta.getColor(0, Color.WHITE);
    mColorAwesome = ta.getColor(1, Color.YELLOW);
    mColorVeryGood = ta.getColor(2, Color.RED);
    mColorOk = ta.getColor(3, Color.MAGENTA);
    mColorPoor = ta.getColor(4, Color.GRAY);

    mColorRocketText = ta.getColor(5, Color.BLUE);
    mColorAwesomeText = ta.getColor(6, Color.WHITE);
    mColorVeryGoodText = ta.getColor(7, Color.WHITE);
    mColorOkText = ta.getColor(8, Color.WHITE);
    mColorPoorText = ta.getColor(9, Color.GRAY);

    mColorRocketInverted = ta.getColor(10, Color.BLUE);

    // Recycling returns the array to the system pool; ta must not be read after this.
    ta.recycle();
  }

  public int getAttrColor(Context context, int attr) {
    TypedValue typedValue = new TypedValue();
    Resources.Theme theme = context.getTheme();
    // With resolveRefs true a reference to a colour resource is followed to the colour itself.
    theme.resolveAttribute(attr, typedValue, true);
    return typedValue.data;
  }

  /**
   * A null rating maps to the poor colour, as does any value outside the five cases.
   */
  public int getColorForPerformance(PerformanceRating requirement) {
    int color = mColorPoor;

    if (requirement != null) {
      switch (requirement) {
        case ROCKET:
          color = mColorRocket;
          break;
        case AWESOME:
          color = mColorAwesome;
          break;
        case VERY_GOOD:
          color = mColorVeryGood;
          break;
        case OK:
          color = mColorOk;
          break;
        case POOR:
          color = mColorPoor;
          break;
      }
    }

    return color;
  }

  public int getColorRocket() {
    return mColorRocket;
  }

  public int getColorAwesome() {
    return mColorAwesome;
  }

  public int getColorVeryGood() {
    return mColorVeryGood;
  }

  public int getColorOk() {
    return mColorOk;
  }

  public int getColorPoor() {
    return mColorPoor;
  }

  public int getColorRocketText() {
    return mColorRocketText;
  }

  public int getColorAwesomeText() {
    return mColorAwesomeText;
  }

  public int getColorVeryGoodText() {
    return mColorVeryGoodText;
  }

  public int getColorOkText() {
    return mColorOkText;
  }

  public int getColorPoorText() {
    return mColorPoorText;
  }

  public int getColorRocketInverted() {
    return mColorRocketInverted;
  }
}
