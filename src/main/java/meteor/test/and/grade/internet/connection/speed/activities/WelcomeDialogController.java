/*
 * Decides what the main screen does around its info dialog each time perform runs, using stored
 * preference flags and the MainActivity's fields. Until the welcome flag is saved, it sets the
 * dialog's button and schedules the dialog once. After that it either restarts a finished test on
 * the first page or, after a delay, shows the permission tip.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;

import app.callbacks.MonsterDialogAction;

import preferences.AppPreferences;

import app.loader.MonsterDialog;

public class WelcomeDialogController implements MonsterDialogAction {
    public final MainActivity activity;

    public WelcomeDialogController(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void perform() {
        // The dialog is created lazily on the first call and reused afterwards.
        if (activity.infoDialog == null) {
            activity.infoDialog = new MonsterDialog(activity.monsterHelper);
        }
        // A dialog in state 0 ends this call before any preference is checked.
        if (activity.infoDialog.state == 0) {
            return;
        }
        // The welcome flag is stored only when the user taps the button, so this branch repeats on
        // every call until then.
        if (!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_welcome", false)) {
            activity.infoDialog.setPrimary(activity.getString(R.string.got_it),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppPreferences.getInstance().setFlag("pref_monster_dialog_welcome");
                            // Tapping starts a test at once, but only if the speed-test fragment
                            // exists and the first page is showing.
                            if (activity.speedTestFragment != null
                                    && activity.currentPage == 0) {
                                activity.speedTestFragment.onStartButtonClicked();
                            }
                        }
                    });
            // getAndSet schedules the dialog at most once while loadingFlag stays true, and
            // nothing here resets it, so repeated calls queue no extra dialogs.
            if (!activity.loadingFlag.getAndSet(true)) {
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.infoDialog.show(
                                activity.getString(R.string.monster_dialog_title_presentation),
                                activity.getString(R.string.monster_dialog_message_presentation),
                                0);
                    }
                }, 2000L);
            }
        } else if (AppPreferences.getInstance().isAutoStartEnabled()) {
            // Auto-start acts only on a FINISHED test on the first page; any other test state is
            // left alone.
            if (activity.speedTestFragment != null
                    && activity.currentPage == 0
                    && activity.testState == MainActivity.TestState.FINISHED) {
                activity.speedTestFragment.onStartButtonClicked();
            }
        } else if (!AppPreferences.getInstance().isAutoStartEnabled()
                && !AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_run_speedtest", false)) {
            // The state is checked again when the 500 ms delay ends, so a test that has left READY
            // by then gets no tip.
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.testState == MainActivity.TestState.READY
                            && activity.speedTestFragment != null) {
                        activity.speedTestFragment.showPermissionTip();
                    }
                }
            }, 500L);
        }
    }
}
