package speedtest2;

import android.view.View;

/**
 * Starts a new speed test from the results.
 */
public class RestartClickListener implements View.OnClickListener {
  public final SpeedTestFragment fragment;

  public RestartClickListener(SpeedTestFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.startSpeedTest();
  }
}
