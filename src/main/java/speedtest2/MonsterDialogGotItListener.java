package speedtest2;

import android.view.View;
import android.widget.CheckBox;

import app.common.AnalyticsTracker;
import preferences.AppPreferences;

/**
 * Logs the "got it" choice and, when the box is checked, stops the data usage dialog from showing again.
 */
public class MonsterDialogGotItListener implements View.OnClickListener {

  public final CheckBox checkBox;

  public MonsterDialogGotItListener(SpeedTestFragment fragment, CheckBox checkBox) {
    this.checkBox = checkBox;
  }

  @Override
  public void onClick(View v) {
    AnalyticsTracker.INSTANCE.trackEvent("speedtest_fragment", "monster_dialog_data_usage", "got_it");
    if (checkBox.isChecked()) {
      // Set the don't-show-again flag of the data usage dialog.
      AppPreferences.getInstance()
              .setFlag("pref_monster_dialog_data_usage");
    }
  }
}
