package speedtest2;

import android.app.Activity;

import runnables.StateUpdateRunnable;
import speedtest.SpeedTestApi;
import speedtest.SpeedTestResultParcel;
import speedtest.SpeedTestState;

/**
 * Listens for state changes on the speed test ui task.
 */
@SuppressWarnings("WeakerAccess")
public class SpeedtestCompletionCallback
        implements SpeedTestApi.StateListener {

  public final SpeedTestFragment fragment;

  public SpeedtestCompletionCallback(SpeedTestFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Called off the UI thread, so the update is posted to the activity; it is dropped once the
   * fragment is detached.
   */
  @Override
  public void onStateChanged(
          SpeedTestState state,
          SpeedTestResultParcel result) {
    // Send the result to the fragment for updating the UI.
    Activity activity = this.fragment.getActivity();
    if (activity != null) {
      activity.runOnUiThread(new StateUpdateRunnable(this, result, activity, state));
    }
  }
}
