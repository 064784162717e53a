package app.chooser;

import android.view.View;

import app.callbacks.MonsterDialogAction;
import preferences.AppPreferences;
import app.loader.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * Shows the coverage tab hint; "Got it" stores its flag.
 */
public class MainMonsterDialog implements MonsterDialogAction {

    public final MainActivity activity;

    public MainMonsterDialog(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        MainActivity activity = this.activity;

        if (activity.infoDialog == null) {
            // The shared info dialog is created lazily and reused by the other hint actions on
            // this activity.
            activity.infoDialog = new MonsterDialog(activity.monsterHelper);
        }

        activity.infoDialog.setPrimary(
                activity.getString(R.string.got_it),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only confirming with the button marks the hint as seen.
                        AppPreferences.getInstance().setFlag("pref_monster_dialog_coverage");
                    }
                }
        );

        activity.infoDialog.show(
                activity.getString(R.string.monster_dialog_coveragetab_title),
                activity.getString(R.string.monster_dialog_coveragetab_message),
                0
        );
    }
}
