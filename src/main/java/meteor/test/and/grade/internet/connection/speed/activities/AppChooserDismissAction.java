package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import app.callbacks.AnimationCallback;

/**
 * Runs when the dismiss animation of a chosen tile ends: the app goes back to the grid and the
 * dragged tile is emptied.
 */
public class AppChooserDismissAction implements AnimationCallback {

    public final View view;
    public final AppChooserActivity.AppTile chooser;

    public AppChooserDismissAction(AppChooserActivity.AppTile chooser, View view) {
        this.chooser = chooser;
        this.view = view;
    }

    @Override
    public void onAnimationEnd() {
        // Reads draggedTile.app before bindApp(null) clears it below, so this line must stay
        // first.
        AppChooserActivity.addTileToGrid(chooser.owner, chooser.owner.draggedTile.app);

        view.setVisibility(View.GONE);
        chooser.owner.draggedTile.bindApp(null);
        chooser.owner.draggedTile.markChosen(null);

        chooser.app = null;
    }

}
