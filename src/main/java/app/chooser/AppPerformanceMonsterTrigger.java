package app.chooser;

import android.content.SharedPreferences;

import app.callbacks.MonsterDialogAction;
import preferences.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

/**
 * Schedules the badge hop that points at the app performance hint, unless the hint was confirmed.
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
            // The badge hops 2000 ms later on the activity's handler.
            activity.handler.postDelayed(activity.showBadgeRunnable, 2000L);
        }
    }
}
