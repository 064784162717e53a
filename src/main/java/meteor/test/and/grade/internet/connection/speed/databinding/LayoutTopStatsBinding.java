package meteor.test.and.grade.internet.connection.speed.databinding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of layout_top_stats; MapFragment looks them up and hands them in.
 */
public final class LayoutTopStatsBinding {
    public final ConstraintLayout root;
    public final TextView tvTopStatsPercentCellLabel;
    public final TextView tvTopStatsPercentCellValue;
    public final TextView tvTopStatsPercentWifiLabel;
    public final TextView tvTopStatsPercentWifiValue;
    public final TextView tvTopStatsPlacesLabel;
    public final TextView tvTopStatsPlacesValue;
    public final TextView tvTopStatsTestsLabel;
    public final TextView tvTopStatsTestsValue;

    public LayoutTopStatsBinding(ConstraintLayout root, TextView tvTopStatsPercentCellLabel,
            TextView tvTopStatsPercentCellValue, TextView tvTopStatsPercentWifiLabel,
            TextView tvTopStatsPercentWifiValue, TextView tvTopStatsPlacesLabel,
            TextView tvTopStatsPlacesValue, TextView tvTopStatsTestsLabel, TextView tvTopStatsTestsValue) {
        this.root = root;
        this.tvTopStatsPercentCellLabel = tvTopStatsPercentCellLabel;
        this.tvTopStatsPercentCellValue = tvTopStatsPercentCellValue;
        this.tvTopStatsPercentWifiLabel = tvTopStatsPercentWifiLabel;
        this.tvTopStatsPercentWifiValue = tvTopStatsPercentWifiValue;
        this.tvTopStatsPlacesLabel = tvTopStatsPlacesLabel;
        this.tvTopStatsPlacesValue = tvTopStatsPlacesValue;
        this.tvTopStatsTestsLabel = tvTopStatsTestsLabel;
        this.tvTopStatsTestsValue = tvTopStatsTestsValue;
    }
}
