/*
 * When a reveal animation ends, shows the tile's real view and hides the copy view that was used
 * during the animation.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.View;

import app.callbacks.AnimationCallback;

public class AppChooserRevealAction implements AnimationCallback {

    public final View copy;
    public final AppChooserActivity.AppTile tile;

    public AppChooserRevealAction(AppChooserActivity.AppTile tile, View copy) {
        this.tile = tile;
        this.copy = copy;
    }

    @Override
    public void onAnimationEnd() {
        tile.view.setVisibility(View.VISIBLE);
        copy.setVisibility(View.GONE);
    }

}
