package speedtest2;

import android.content.Intent;
import android.view.View;

import app.common.AnalyticsTracker;
import meteor.test.and.grade.internet.connection.speed.R;
import model.SpeedTestResult;

/**
 * Shares the result on screen as text through the system share sheet.
 */
public class ShareClickListener implements View.OnClickListener {
  public final SpeedTestFragment fragment;

  public ShareClickListener(SpeedTestFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    SpeedTestResult result = fragment.testResult;
    if (result == null) {
      return;
    }
    AnalyticsTracker.INSTANCE.trackEvent("speedtest_fragment", "share_result");
    String text = fragment.getString(R.string.share_result_text,
            result.downloadSpeed / 1000f, result.uploadSpeed / 1000f, result.latency);
    Intent intent = new Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text);
    fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.share_result)));
  }
}
