package meteor.test.and.grade.internet.connection.speed.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Views of layout_no_permission_coverage.
 */
public final class LayoutNoPermissionCoverageBinding {
    public final CardView root;
    public final View noPermissionLayoutContainer;
    public final TextView messageNoPermission;
    public final View grantPermissionButton;

    private LayoutNoPermissionCoverageBinding(CardView root) {
        this.root = root;
        this.noPermissionLayoutContainer = root.findViewById(R.id.noPermissionLayoutContainer);
        this.messageNoPermission = root.findViewById(R.id.messageNoPermission);
        this.grantPermissionButton = root.findViewById(R.id.grantPermissionButton);
    }

    public static LayoutNoPermissionCoverageBinding bind(View root) {
        return new LayoutNoPermissionCoverageBinding((CardView) root);
    }
}
