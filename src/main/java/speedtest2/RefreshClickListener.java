package speedtest2;

import android.view.View;

/**
 * Runs the test again after the chosen apps changed, so they are rated on a fresh result.
 */
public class RefreshClickListener implements View.OnClickListener {
  public final SpeedTestFragment fragment;

  public RefreshClickListener(SpeedTestFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.refreshLayout.setVisibility(View.GONE);
    fragment.startSpeedTest();
  }
}
