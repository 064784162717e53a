/*
 * Finishes a tile-dismiss animation: the dragged tile's app is added back to the owner's grid, the
 * animated copy view is hidden, the dragged slot is cleared and this tile loses its app.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import app.callbacks.AnimationCallback;

public class AppChooserDismissAction implements AnimationCallback {

    public final View copy;
    public final AppChooserActivity.AppTile tile;

    public AppChooserDismissAction(AppChooserActivity.AppTile tile, View copy) {
        this.tile = tile;
        this.copy = copy;
    }

    @Override
    public void onAnimationEnd() {
        AppChooserActivity.addTileToGrid(tile.owner, tile.owner.draggedTile.app);

        copy.setVisibility(View.GONE);
        tile.owner.draggedTile.bindApp(null);
        tile.owner.draggedTile.markChosen(null);

        tile.app = null;
    }

}
