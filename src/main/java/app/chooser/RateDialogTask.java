/*
 * Builds and shows the rating dialog on MainActivity. It reuses or creates infoDialog and attaches
 * a new RatingView as toolbarHelper. It wires Not now to RateSkippedListener and Rate to
 * RateClickListener and starts Rate disabled. It shows the dialog with the rating view as its
 * body, then stores the current time as the moment the user was asked.
 */
package app.chooser;

import android.widget.Button;

import preferences.AppPreferences;
import app.loader.MonsterDialog;
import app.loader.RatingView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class RateDialogTask implements Runnable {

    public final MainActivity activity;

    public RateDialogTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        if (activity.infoDialog == null) {
            activity.infoDialog = new MonsterDialog(activity.monsterHelper);
        }
        // toolbarHelper must be set before the Rate listener fires, because RateClickListener
        // reads the rating from it.
        activity.toolbarHelper = new RatingView(activity, activity.infoDialog);
        activity.infoDialog.setSecondary(
                activity.getResources().getString(R.string.not_now), new RateSkippedListener(activity));
        activity.infoDialog.setPrimary(
                activity.getResources().getString(R.string.rate), new RateClickListener(activity));
        MonsterDialog dialog = activity.infoDialog;
        // The Rate button is disabled only when the dialog already has a primary button view.
        Button button = dialog.primaryButton;
        if (button != null) {
            button.setEnabled(false);
        }
        // The message is empty, so the rating view alone forms the dialog body.
        activity.infoDialog.showWithView(activity.getString(R.string.monster_rate_title), "", activity.toolbarHelper.rootView);
        AppPreferences prefs = AppPreferences.getInstance();
        long currentTimeMillis = System.currentTimeMillis();
        // The timestamp is in milliseconds since the epoch and is saved with apply(), after the
        // dialog is shown.
        prefs.getPreferences().edit().putLong("pref_monster_dialog_rate_asked_time", currentTimeMillis).apply();
    }
}
