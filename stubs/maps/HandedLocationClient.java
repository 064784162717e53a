package maps;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

/**
 * Stand-in for Play-services location, which these machines lack: it reports the location handed in, as the last
 * known location and as the one update of a request.
 */
public class HandedLocationClient extends FusedLocationProviderClient {

    private final Location location;

    public HandedLocationClient(Context context, double latitude, double longitude) {
        super(context);
        location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
    }

    @Override
    public Task<Location> getLastLocation() {
        return Tasks.forResult(location);
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        new android.os.Handler(looper).post(() ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location))));
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Tasks.forResult(null);
    }
}
