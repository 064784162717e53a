package app.chooser;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * Navigation item listener that holds the main activity.
 */
public class NavigationItemListener implements NavigationView.a_2 {

    public final MainActivity activity;

    public NavigationItemListener(MainActivity activity) {
        this.activity = activity;
    }
}
