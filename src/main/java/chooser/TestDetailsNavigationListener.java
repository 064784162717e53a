package chooser;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

/**
 * The toolbar's Up arrow acts as Back, so the rename result is returned.
 */
public class TestDetailsNavigationListener implements View.OnClickListener {

    public final TestDetailsActivity activity;

    public TestDetailsNavigationListener(TestDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
