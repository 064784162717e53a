package meteor.test.and.grade.internet.connection.speed.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Views of layout_operator_filter_card; the card is its own root.
 */
public final class LayoutOperatorFilterCardBinding {
    public final CardView root;
    public final CardView operatorFilterCardView;
    public final View changeFilterButton;
    public final TextView operatorTextView;
    public final TextView networkTypeTextView;

    private LayoutOperatorFilterCardBinding(CardView root) {
        this.root = root;
        this.operatorFilterCardView = root;
        this.changeFilterButton = root.findViewById(R.id.changeFilterButton);
        this.operatorTextView = root.findViewById(R.id.operatorTextView);
        this.networkTypeTextView = root.findViewById(R.id.networkTypeTextView);
    }

    public static LayoutOperatorFilterCardBinding bind(View root) {
        return new LayoutOperatorFilterCardBinding((CardView) root);
    }
}
