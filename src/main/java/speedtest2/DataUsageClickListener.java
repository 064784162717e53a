/*
 * Click handler for the data usage dialog's check-usage button. It records an analytics event,
 * sets the don't-show-again flag when the box is ticked, and opens the system data usage settings
 * screen.
 */
package speedtest2;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import app.common.AnalyticsTracker;
import app.common.Logger;
import preferences.AppPreferences;

public class DataUsageClickListener implements View.OnClickListener {

  public final SpeedTestFragment fragment;
  public final CheckBox checkBox;

  public DataUsageClickListener(SpeedTestFragment fragment, CheckBox checkBox) {
    this.fragment = fragment;
    this.checkBox = checkBox;
  }

  @Override
  public void onClick(View v) {
    AnalyticsTracker.INSTANCE.trackEvent("speedtest_fragment", "monster_dialog_data_usage", "check_usage");
    if (checkBox.isChecked()) {
      // Set the don't-show-again flag of the data usage dialog.
      AppPreferences.getInstance()
              .setFlag("pref_monster_dialog_data_usage");
    }

    // Open the system data usage screen
    Context context = this.fragment.getContext();
    try {
      // An explicit activity in the system settings app is launched. A device without that
      // activity throws ActivityNotFoundException, which is only logged, as is an
      // IllegalStateException, so the click does not crash.
      Intent intent = new Intent("android.intent.action.MAIN", null);
      intent.setComponent(new ComponentName("com.android.settings",
              "com.android.settings.Settings$DataUsageSummaryActivity"));
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Logger.log("Utils", e);
    } catch (IllegalStateException e) {
      Logger.log("Utils", e);
    }
  }
}
