package speedtest2;

import android.content.Intent;
import android.view.View;

import app.common.AnalyticsTracker;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

/**
 * Opens the app chooser; its result (onActivityResult) starts a test or offers a refresh.
 */
public class AddMoreClickListener implements View.OnClickListener {
  public static final int REQUEST_APP_CHOOSER = 5000;

  public final SpeedTestFragment fragment;

  public AddMoreClickListener(SpeedTestFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    AnalyticsTracker.INSTANCE.trackEvent("speedtest_fragment", "add_more_apps");
    fragment.startActivityForResult(new Intent(fragment.getContext(), AppChooserActivity.class), REQUEST_APP_CHOOSER);
  }
}
