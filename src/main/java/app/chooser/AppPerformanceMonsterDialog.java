/*
 * Shows the app performance hint. On each perform() it builds a new MonsterDialog from the
 * activity's monsterPresenter and stores it in speedHelper. It sets a Got it button that saves the
 * pref_monster_dialog_app_performance flag, then shows the title and message.
 */
package app.chooser;

import android.view.View;

import app.callbacks.MonsterDialogAction;
import preferences.AppPreferences;
import app.loader.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

public class AppPerformanceMonsterDialog implements MonsterDialogAction {

    public final AppPerformanceActivity activity;

    public AppPerformanceMonsterDialog(AppPerformanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        AppPerformanceActivity activity = this.activity;
        // Unlike the other hint dialogs, this one always replaces speedHelper with a new dialog
        // rather than reusing an existing one.
        activity.speedHelper = new MonsterDialog(activity.monsterPresenter);

        activity.speedHelper.setPrimary(
                activity.getString(R.string.got_it),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // AppPerformanceMonsterTrigger checks this key, so once it is set the
                        // badge is no longer scheduled.
                        AppPreferences.getInstance().setFlag("pref_monster_dialog_app_performance");
                    }
                }
        );

        activity.speedHelper.show(
                activity.getString(R.string.monster_dialog_appperformance_title),
                activity.getString(R.string.monster_dialog_appperformance_message),
                0
        );
    }
}
