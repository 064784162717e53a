package meteor.test.and.grade.internet.connection.speed.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Views of fragment_map; MapFragment looks them up and hands them in.
 */
public final class FragmentMapBinding {
    public final RelativeLayout root;
    public final FloatingActionButton fabLocation;
    public final LinearLayout filterButtons;
    public final LayoutGpsSwitchedOnBinding layoutGpsSwitchedOn;
    public final LayoutNoPermissionBinding layoutNoPermission;
    public final LayoutTopStatsBinding layoutTopStats;
    public final LinearLayoutCompat mapContainerLayout;
    public final View statsDivider;
    public final TextView tvAllResults;
    public final TextView tvBestResult;
    public final TextView tvMapHeader;
    public final TextView tvWorstResult;

    public FragmentMapBinding(RelativeLayout root, FloatingActionButton fabLocation, LinearLayout filterButtons,
            LayoutGpsSwitchedOnBinding layoutGpsSwitchedOn, LayoutNoPermissionBinding layoutNoPermission,
            LayoutTopStatsBinding layoutTopStats, LinearLayoutCompat mapContainerLayout, View statsDivider,
            TextView tvAllResults, TextView tvBestResult, TextView tvMapHeader, TextView tvWorstResult) {
        this.root = root;
        this.fabLocation = fabLocation;
        this.filterButtons = filterButtons;
        this.layoutGpsSwitchedOn = layoutGpsSwitchedOn;
        this.layoutNoPermission = layoutNoPermission;
        this.layoutTopStats = layoutTopStats;
        this.mapContainerLayout = mapContainerLayout;
        this.statsDivider = statsDivider;
        this.tvAllResults = tvAllResults;
        this.tvBestResult = tvBestResult;
        this.tvMapHeader = tvMapHeader;
        this.tvWorstResult = tvWorstResult;
    }
}
