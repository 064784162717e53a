package sdk;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import maps.HandedLocationClient;

/**
 * Stand-in for Play-services location, which these machines lack, as the SDK reaches it
 * ({@code LocationServices.getFusedLocationProviderClient}): the client handed out reports the location set here
 * (maps' {@link HandedLocationClient}). Tests name it in {@code @Config(shadows = ShadowLocationServices.class)}.
 */
@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class ShadowLocationServices {

    public static double latitude = 51.5074;
    public static double longitude = -0.1278;

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new HandedLocationClient(context, latitude, longitude);
    }
}
