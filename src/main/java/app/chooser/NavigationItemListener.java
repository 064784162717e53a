/*
 * Handles taps on the main navigation drawer's items. The drawer is closed for every tap. General
 * settings is opened for a result and data-collection settings is opened plainly, and each returns
 * true. Any other item returns false.
 */
package app.chooser;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsGeneralActivity;

public class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

    public final MainActivity activity;

    public NavigationItemListener(MainActivity activity) {
        this.activity = activity;
    }

    /** The drawer's settings items; MainActivity re-reads the swipe setting on request 3000. */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes even for items not handled below.
        activity.drawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.navGeneralSettings) {
            // The request code lets MainActivity tell this result apart in onActivityResult.
            activity.startActivityForResult(new Intent(activity, SettingsGeneralActivity.class), 3000);
            return true;
        } else if (item.getItemId() == R.id.navDataCollection) {
            // The data-collection screen is opened without a request code, so it sends no result
            // back here.
            activity.startActivity(new Intent(activity, SettingsDataCollectionActivity.class));
            return true;
        }
        // Returning false marks the item as not handled by this listener.
        return false;
    }
}
