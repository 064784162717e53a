/*
 * Configures the test-details map once Google Maps reports it ready. It hands the map to the
 * activity's GoogleMapManager and applies the raw map_style resource. It then turns off scrolling,
 * zoom, the map toolbar and all gestures. Finally it adds a marker for the activity's speed test
 * result and moves the camera to it.
 */
package app.chooser;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;

import app.common.Logger;
import data.GoogleMapManager;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

public class MapReadyListener implements OnMapReadyCallback {

    public final TestDetailsActivity activity;

    public MapReadyListener(TestDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        GoogleMapManager infoHelper = activity.infoHelper;
        // The map must be handed over first, because every later step reads infoHelper.googleMap
        // and skips itself while that field is null.
        infoHelper.setMap(googleMap);

        infoHelper = activity.infoHelper;
        MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_style);
        GoogleMap map = infoHelper.googleMap;
        if (map != null) {
            // A failure in setMapStyle is caught and logged under the GoogleMapManager tag, so the
            // later steps still run.
            try {
                map.setMapStyle(style);
            } catch (Exception e) {
                Logger.error("GoogleMapManager", e);
            }
        }

        GoogleMap map2 = activity.infoHelper.googleMap;
        if (map2 != null) {
            map2.getUiSettings().setScrollGesturesEnabled(false);
        }

        GoogleMap map3 = activity.infoHelper.googleMap;
        if (map3 != null) {
            map3.getUiSettings().setZoomGesturesEnabled(false);
        }

        // The toolbar is disabled together with all gestures, so the map only displays and does
        // not respond to touch.
        GoogleMapManager manager = activity.infoHelper;
        if (manager.googleMap != null) {
            manager.googleMap.getUiSettings().setMapToolbarEnabled(false);
            manager.googleMap.getUiSettings().setAllGesturesEnabled(false);
        }

        GoogleMap map4 = activity.infoHelper.googleMap;
        if (map4 != null) {
            map4.getUiSettings().setAllGesturesEnabled(false);
        }

        // The marker is added before the camera moves, and both use the same speedTestResult.
        activity.infoHelper.addMarker(activity.speedTestResult, 0f);
        activity.infoHelper.moveCamera(activity.speedTestResult, 500);
    }
}
