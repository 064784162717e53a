package meteor.test.and.grade.internet.connection.speed.databinding;

import android.view.View;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Views of layout_gps_switched_on, looked up by hand.
 */
public final class LayoutGpsSwitchedOnBinding {
    public final View root;
    public final TextView message;

    private LayoutGpsSwitchedOnBinding(View root, TextView message) {
        this.root = root;
        this.message = message;
    }

    public static LayoutGpsSwitchedOnBinding bind(View root) {
        return new LayoutGpsSwitchedOnBinding(root, root.findViewById(R.id.message));
    }
}
