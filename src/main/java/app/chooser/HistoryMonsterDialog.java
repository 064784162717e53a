/*
 * Shows the history tab hint in MainActivity's shared infoDialog. It creates the dialog from
 * monsterHelper if needed and sets a Got it button that stores the pref_monster_dialog_history
 * flag. It then shows the history tab title and message.
 */
package app.chooser;

import android.view.View;

import app.callbacks.MonsterDialogAction;
import preferences.AppPreferences;
import app.loader.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class HistoryMonsterDialog implements MonsterDialogAction {

    public final MainActivity activity;

    public HistoryMonsterDialog(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        MainActivity activity = this.activity;

        // This uses the same lazy creation as the other MainActivity hints, so whichever hint runs
        // first creates the dialog and later ones reuse it.
        if (activity.infoDialog == null) {
            activity.infoDialog = new MonsterDialog(activity.monsterHelper);
        }

        activity.infoDialog.setPrimary(
                activity.getString(R.string.got_it),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only this key is set on confirm; the other hints' flags stay unchanged.
                        AppPreferences.getInstance().setFlag("pref_monster_dialog_history");
                    }
                }
        );

        activity.infoDialog.show(
                activity.getString(R.string.monster_dialog_historytab_title),
                activity.getString(R.string.monster_dialog_historytab_message),
                0
        );
    }
}
