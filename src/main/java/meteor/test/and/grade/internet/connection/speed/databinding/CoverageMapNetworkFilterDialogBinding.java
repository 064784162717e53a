package meteor.test.and.grade.internet.connection.speed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Views of coverage_map_network_filter_dialog, looked up by hand.
 */
public final class CoverageMapNetworkFilterDialogBinding {
    public final View root;
    public final RadioGroup networkRadioGroup;
    public final CheckBox checkBox2g;
    public final CheckBox checkBox4g;
    public final CheckBox checkBox5g;
    public final View infoIcon;
    public final View closeIcon;

    private CoverageMapNetworkFilterDialogBinding(View root) {
        this.root = root;
        this.networkRadioGroup = root.findViewById(R.id.networkRadioGroup);
        this.checkBox2g = root.findViewById(R.id.checkBox2g);
        this.checkBox4g = root.findViewById(R.id.checkBox4g);
        this.checkBox5g = root.findViewById(R.id.checkBox5g);
        this.infoIcon = root.findViewById(R.id.infoIcon);
        this.closeIcon = root.findViewById(R.id.closeIcon);
    }

    public View getRoot() {
        return root;
    }

    public static CoverageMapNetworkFilterDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        return new CoverageMapNetworkFilterDialogBinding(
                inflater.inflate(R.layout.coverage_map_network_filter_dialog, parent, attachToParent));
    }
}
