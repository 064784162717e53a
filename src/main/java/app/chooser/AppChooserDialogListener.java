/*
 * Prepares the app chooser's hint dialog and may schedule a refresh. On perform() it creates the
 * activity's MonsterDialog from appLoader if none exists yet. Unless the chooser hint has already
 * been confirmed, it then posts loaderRefresh to run 2000 ms later.
 */
package app.chooser;

import android.content.SharedPreferences;

import preferences.AppPreferences;
import app.callbacks.MonsterDialogAction;
import app.loader.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserDialogListener implements MonsterDialogAction {

    public final AppChooserActivity activity;

    public AppChooserDialogListener(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        AppChooserActivity activity = this.activity;
        // The dialog is created only when missing, so repeated calls share one instance.
        if (activity.dataSource == null) {
            activity.dataSource = new MonsterDialog(activity.appLoader);
        }
        SharedPreferences preferences = AppPreferences.getInstance().getPreferences();
        // The flag defaults to false, so until the hint's Got it button sets it, every call
        // schedules the refresh.
        if (!preferences.getBoolean("pref_monster_dialog_app_chooser", false)) {
            activity.handler.postDelayed(activity.loaderRefresh, 2000L);
        }
    }
}
