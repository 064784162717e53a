package app.chooser;

import android.content.SharedPreferences;

import app.callbacks.MonsterDialogAction;
import preferences.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

/**
 * Schedules the app performance hint unless it has already been dismissed.
 */
public class AppPerformanceMonsterTrigger implements MonsterDialogAction {

    public final AppPerformanceActivity activity;

    public AppPerformanceMonsterTrigger(AppPerformanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        SharedPreferences preferences = AppPreferences.getInstance().getPreferences();
        if (!preferences.getBoolean("pref_monster_dialog_app_performance", false)) {
            AppPerformanceActivity activity = this.activity;
            // The dialog task runs 2000 ms later on the activity's handler.
            activity.handler.postDelayed(activity.monsterDialogTask, 2000L);
        }
    }
}
