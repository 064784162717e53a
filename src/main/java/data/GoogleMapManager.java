package data;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import app.performance.AppEntry;
import app.performance.PerformanceConfigLoader;
import app.performance.PerformanceRating;
import meteor.test.and.grade.internet.connection.speed.Application;
import model.SpeedTestResult;

/**
 * Holds a map once it is ready and puts one marker per speed test result on it, keyed by the
 * result's id.
 */
public class GoogleMapManager {

    public static final LatLng DEFAULT_LOCATION = new LatLng(51.532531, -0.105936);

    public GoogleMap googleMap;
    public final Map<Long, Marker> markers = new HashMap<>();
    public final MarkerIconFactory iconFactory;

    public GoogleMapManager(Context context) {
        iconFactory = new MarkerIconFactory(context);
    }

    public void setMap(GoogleMap map) {
        googleMap = map;
    }

    public Marker addMarker(SpeedTestResult result, float zIndex) {
        if (googleMap == null || result == null) {
            return null;
        }
        PerformanceConfigLoader loader = Application.getPerformanceConfigLoader();
        loader.ensureLoaded();
        PerformanceRating rating = AppEntry.ratingFor(loader.config, result);
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(result.latitude, result.longitude))
                .zIndex(zIndex)
                .title(result.name)
                .icon(iconFactory.createIcon(result.name, rating)));
        if (marker != null) {
            marker.setTag(result);
            markers.put(result.id, marker);
        }
        return marker;
    }

    /**
     * Animates the camera to the result over the given number of milliseconds.
     */
    public void moveCamera(SpeedTestResult result, int durationMs) {
        if (googleMap == null || result == null) {
            return;
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(result.latitude, result.longitude), 12f), durationMs, null);
    }
}
