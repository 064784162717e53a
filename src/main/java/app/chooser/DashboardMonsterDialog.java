/*
 * Shows the dashboard map hint in MainActivity's shared infoDialog. It creates the dialog from
 * monsterHelper if needed and sets a Got it button that stores the pref_monster_dialog_dashboard
 * flag. It then shows the map title and message.
 */
package app.chooser;

import android.view.View;

import app.callbacks.MonsterDialogAction;
import preferences.AppPreferences;
import app.loader.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class DashboardMonsterDialog implements MonsterDialogAction {

    public final MainActivity activity;

    public DashboardMonsterDialog(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        MainActivity activity = this.activity;

        // infoDialog is shared by every MainActivity hint and by RateDialogTask, so whichever runs
        // first creates it and later ones reuse it.
        if (activity.infoDialog == null) {
            activity.infoDialog = new MonsterDialog(activity.monsterHelper);
        }

        activity.infoDialog.setPrimary(
                activity.getString(R.string.got_it),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each MainActivity hint saves its own key, so confirming this one leaves
                        // the history, coverage and pro flags unset.
                        AppPreferences.getInstance().setFlag("pref_monster_dialog_dashboard");
                    }
                }
        );

        activity.infoDialog.show(
                activity.getString(R.string.monster_dialog_title_map),
                activity.getString(R.string.monster_dialog_map_message),
                0
        );
    }
}
