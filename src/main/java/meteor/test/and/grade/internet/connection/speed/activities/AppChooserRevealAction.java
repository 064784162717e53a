package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import app.callbacks.AnimationCallback;

/**
 * Runs when the reveal animation ends: the real tile view is shown and the temporary view is
 * hidden.
 */
public class AppChooserRevealAction implements AnimationCallback {

    public final View view;
    public final AppChooserActivity.AppTile chooser;

    public AppChooserRevealAction(AppChooserActivity.AppTile chooser, View view) {
        this.chooser = chooser;
        this.view = view;
    }

    @Override
    public void onAnimationEnd() {
        chooser.view.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
    }

}
