package app.loader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Once the title has faded out, puts the dialog's new title in and fades it back in.
 */
public class FadeInListener extends AnimatorListenerAdapter {

    public final MonsterDialog dialog;

    public FadeInListener(MonsterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        dialog.titleView.setText(dialog.title);
        dialog.titleView.animate().setListener(null).alpha(1f).setDuration(200).start();
    }
}
