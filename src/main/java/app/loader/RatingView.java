package app.loader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Five stars shown in the mascot's bubble; the store text fades in after a five-star rating.
 */
public class RatingView {

    public final Context context;
    public final MonsterDialog dialog;
    public final View rootView;
    public final View starsLayout;
    public final View googlePlayText;
    public final ImageButton[] starButtons = new ImageButton[5];
    public int rating = 0;

    public RatingView(Context context, MonsterDialog dialog) {
        this.context = context;
        this.dialog = dialog;
        rootView = LayoutInflater.from(context).inflate(R.layout.rating_view, null);
        starsLayout = rootView.findViewById(R.id.starsLayout);
        googlePlayText = rootView.findViewById(R.id.googlePlayText);
        int[] ids = {R.id.ratingStar1, R.id.ratingStar2, R.id.ratingStar3, R.id.ratingStar4,
                R.id.ratingStar5};
        for (int i = 0; i < ids.length; i++) {
            starButtons[i] = rootView.findViewById(ids[i]);
            starButtons[i].setOnClickListener(new StarClickListener(this, i + 1));
        }
    }
}
