package meteor.test.and.grade.internet.connection.speed.databinding;

import android.view.View;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Views of layout_no_permission, looked up by hand.
 */
public final class LayoutNoPermissionBinding {
    public final View root;
    public final TextView message;
    public final View button;

    private LayoutNoPermissionBinding(View root, TextView message, View button) {
        this.root = root;
        this.message = message;
        this.button = button;
    }

    public static LayoutNoPermissionBinding bind(View root) {
        return new LayoutNoPermissionBinding(root, root.findViewById(R.id.message), root.findViewById(R.id.button));
    }
}
