/*
 * Shows the app chooser's hint in the activity's shared MonsterDialog. The dialog is created on
 * demand. Its primary button is labelled Got it, and pressing it stores the
 * pref_monster_dialog_app_chooser flag. The title and message are then shown, and an analytics
 * event records that the hint was opened.
 */
package app.chooser;

import android.view.View;

import app.callbacks.MonsterDialogAction;
import app.common.AnalyticsTracker;
import preferences.AppPreferences;
import app.loader.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AppChooserMonsterDialog implements MonsterDialogAction {

    public final AppChooserActivity activity;

    public AppChooserMonsterDialog(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        AppChooserActivity activity = this.activity;
        // The dialog is reused when it already exists; AppChooserDialogListener creates it the
        // same way, so either class may run first.
        if (activity.dataSource == null) {
            activity.dataSource = new MonsterDialog(activity.appLoader);
        }

        activity.dataSource.setPrimary(
                activity.getString(R.string.got_it),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is the same key AppChooserDialogListener reads, so once it is set
                        // that listener stops scheduling loaderRefresh.
                        AppPreferences.getInstance().setFlag("pref_monster_dialog_app_chooser");
                    }
                }
        );

        activity.dataSource.show(
                activity.getString(R.string.monster_dialog_appchooser_title),
                activity.getString(R.string.monster_dialog_appchooser_message),
                0
        );

        // The event is sent right after show(), whether or not the user later presses Got it.
        AnalyticsTracker.INSTANCE.trackEvent("app_chooser_activity", "clicked_monster", "show_message_app_chooser");
    }
}
