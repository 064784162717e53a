package meteor.test.and.grade.internet.connection.speed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.SearchCardView;

/**
 * Views of fragment_coverage, looked up by hand.
 */
public final class FragmentCoverageBinding {
    public final FrameLayout root;
    public final LayoutOperatorFilterCardBinding operatorFilterCardView;
    public final SearchCardView locationSearchView;
    public final View locateMeButton;
    public final View locationSearchButton;
    public final LayoutBackgroundLocationPermissionBinding backgroundLocationPermissionView;
    public final LayoutNoPermissionCoverageBinding layoutNoPermissionCoverage;
    public final LayoutLocationDisabledBinding layoutLocationDisabled;
    public final View locationPermissionMapImage;

    private FragmentCoverageBinding(FrameLayout root) {
        this.root = root;
        this.operatorFilterCardView = LayoutOperatorFilterCardBinding.bind(root.findViewById(R.id.operatorFilterCardView));
        this.locationSearchView = root.findViewById(R.id.locationSearchView);
        this.locateMeButton = root.findViewById(R.id.locateMeButton);
        this.locationSearchButton = root.findViewById(R.id.locationSearchButton);
        this.backgroundLocationPermissionView = LayoutBackgroundLocationPermissionBinding.bind(
                root.findViewById(R.id.backgroundLocationPermissionView));
        this.layoutNoPermissionCoverage = LayoutNoPermissionCoverageBinding.bind(
                root.findViewById(R.id.layoutNoPermissionCoverage));
        this.layoutLocationDisabled = LayoutLocationDisabledBinding.bind(root.findViewById(R.id.layoutLocationDisabled));
        this.locationPermissionMapImage = root.findViewById(R.id.locationPermissionMapImage);
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static FragmentCoverageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_coverage, parent, attachToParent);
        return new FragmentCoverageBinding((FrameLayout) (attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : root));
    }
}
