/*
 * Waits for the first global layout of a view, then unregisters itself. It wraps the view, as a
 * ViewGroup, in a MonsterOverlay stored on the activity and starts the overlay.
 */
package app.chooser;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.overlay.MonsterOverlay;

public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final BaseActivity activity;
    public final View view;

    public LayoutReadyListener(BaseActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver observer = view.getViewTreeObserver();
        // Removing the listener first means later layout passes do not build another overlay.
        observer.removeOnGlobalLayoutListener(this);
        // The cast requires the observed view to be a ViewGroup; any other view throws
        // ClassCastException here.
        ViewGroup root = (ViewGroup) view;
        activity.overlay = new MonsterOverlay(root, 100, true);
        activity.overlay.start();
    }
}
