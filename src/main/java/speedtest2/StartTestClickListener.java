package speedtest2;

import android.view.View;

/**
 * Starts a speed test.
 */
public class StartTestClickListener implements View.OnClickListener {
  public final SpeedTestFragment fragment;

  public StartTestClickListener(SpeedTestFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.startSpeedTest();
  }
}
