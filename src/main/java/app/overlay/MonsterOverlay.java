package app.overlay;

import android.view.ViewGroup;

/**
 * Shows a screen's content once its layout is ready: a fade-in over the given time, or at once.
 */
public class MonsterOverlay {

    public final ViewGroup root;
    public final int durationMs;
    public final boolean animate;

    public MonsterOverlay(ViewGroup root, int durationMs, boolean animate) {
        this.root = root;
        this.durationMs = durationMs;
        this.animate = animate;
    }

    public void start() {
        if (animate) {
            root.setAlpha(0f);
            root.animate().alpha(1f).setDuration(durationMs).start();
        } else {
            root.setAlpha(1f);
        }
    }
}
