/*
 * Shows the pro hint in MainActivity's shared infoDialog. It creates the dialog from monsterHelper
 * if needed and sets a Got it button that stores the pref_monster_dialog_pro flag. It then shows
 * the pro title and message.
 */
package app.chooser;

import android.view.View;

import app.callbacks.MonsterDialogAction;
import preferences.AppPreferences;
import app.loader.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class ProMonsterDialog implements MonsterDialogAction {

    public final MainActivity activity;

    public ProMonsterDialog(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        MainActivity activity = this.activity;

        // This uses the same lazy creation as the other MainActivity hints and RateDialogTask,
        // which all share this field.
        if (activity.infoDialog == null) {
            activity.infoDialog = new MonsterDialog(activity.monsterHelper);
        }

        activity.infoDialog.setPrimary(
                activity.getString(R.string.got_it),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is written only when Got it is pressed, not when the dialog is
                        // shown.
                        AppPreferences.getInstance().setFlag("pref_monster_dialog_pro");
                    }
                }
        );

        activity.infoDialog.show(
                activity.getString(R.string.monster_dialog_pro_title),
                activity.getString(R.string.monster_dialog_pro_message),
                0
        );
    }
}
