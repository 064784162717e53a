package meteor.test.and.grade.internet.connection.speed.databinding;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Views of layout_background_location_permission.
 */
public final class LayoutBackgroundLocationPermissionBinding {
    public final View root;
    public final View learnHowButton;
    public final View minimiseButton;

    private LayoutBackgroundLocationPermissionBinding(View root) {
        this.root = root;
        this.learnHowButton = root.findViewById(R.id.learnHowButton);
        this.minimiseButton = root.findViewById(R.id.minimiseButton);
    }

    public static LayoutBackgroundLocationPermissionBinding bind(View root) {
        return new LayoutBackgroundLocationPermissionBinding(root);
    }
}
