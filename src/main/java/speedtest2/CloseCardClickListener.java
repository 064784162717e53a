package speedtest2;

import android.view.View;

/**
 * Closes the result card and goes back to the start button.
 */
public class CloseCardClickListener implements View.OnClickListener {
  public final SpeedTestFragment fragment;

  public CloseCardClickListener(SpeedTestFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.resetToIntro();
  }
}
