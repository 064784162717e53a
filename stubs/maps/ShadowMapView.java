package maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the Google Maps renderer behind {@link MapView}: the view's lifecycle calls do nothing, and
 * getMapAsync hands the app a {@link FakeGoogleMap} on the main looper, as the real view does once the map is ready.
 * Tests name it in {@code @Config(shadows = ShadowMapView.class)}.
 */
@Implements(value = MapView.class, isInAndroidSdk = false)
public class ShadowMapView extends ShadowViewGroup {

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(new FakeGoogleMap().map));
    }

    @Implementation protected void onCreate(Bundle state) {}
    @Implementation protected void onStart() {}
    @Implementation protected void onResume() {}
    @Implementation protected void onPause() {}
    @Implementation protected void onStop() {}
    @Implementation protected void onDestroy() {}
    @Implementation protected void onLowMemory() {}
    @Implementation protected void onSaveInstanceState(Bundle state) {}
}
