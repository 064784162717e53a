package meteor.test.and.grade.internet.connection.speed.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Views of layout_location_disabled.
 */
public final class LayoutLocationDisabledBinding {
    public final CardView root;
    public final TextView messageLocationDisabled;

    private LayoutLocationDisabledBinding(CardView root) {
        this.root = root;
        this.messageLocationDisabled = root.findViewById(R.id.messageLocationDisabled);
    }

    public static LayoutLocationDisabledBinding bind(View root) {
        return new LayoutLocationDisabledBinding((CardView) root);
    }
}
