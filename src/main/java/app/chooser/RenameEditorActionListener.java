/*
 * Finishes renaming a speed test result when the keyboard's Done action is pressed. It toggles
 * name editing off on the activity. If a result is loaded, it looks up that result's performance
 * rating and rebuilds its map marker icon from the new name and rating. It then logs a rename
 * event and consumes the action, while other actions return false.
 */
package app.chooser;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import app.common.AnalyticsTracker;
import data.GoogleMapManager;
import model.SpeedTestResult;
import app.performance.AppEntry;
import app.performance.PerformanceConfigLoader;
import app.performance.PerformanceRating;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

public class RenameEditorActionListener implements TextView.OnEditorActionListener {

    public final TestDetailsActivity activity;

    public RenameEditorActionListener(TestDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false for other action ids leaves them to the default editor handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The toggle runs before the marker refresh, which reads the result's name field.
            activity.toggleNameEditing();
            GoogleMapManager manager = activity.infoHelper;
            SpeedTestResult current = activity.speedTestResult;
            if (current != null) {
                // Refresh the marker so its icon shows the new name
                String newName = current.name;
                PerformanceConfigLoader loader = Application.getPerformanceConfigLoader();
                // The config is loaded on demand before ratingFor reads loader.config.
                loader.ensureLoaded();
                PerformanceRating rating = AppEntry.ratingFor(loader.config, current);
                // Markers are looked up by result id; if the result has none, no icon is rebuilt.
                Marker marker = manager.markers.get(current.id);
                if (marker != null) {
                    // The tag is reset to the current result object so the marker refers to it.
                    marker.setTag(current);
                    BitmapDescriptor icon = manager.iconFactory.createIcon(newName, rating);
                    marker.setIcon(icon);
                }
            }
            // The rename event is logged even when no result or marker was found.
            AnalyticsTracker.INSTANCE.trackEvent("test_details_activity", "rename_speedtest_label");
            return true;
        }
        return false;
    }
}
