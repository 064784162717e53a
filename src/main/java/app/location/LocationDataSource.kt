package app.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import app.diagnostics.config.LocationSettings
import app.diagnostics.config.RequestConfig

/**
 * The device's location settings as the platform reports them.
 */
class LocationDataSource(private val context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    val settings: LocationSettings
        get() = LocationSettings(
            locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER),
            backgroundLocationEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                    context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED,
            locationModeHighAccuracy = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        )

    interface Listener {
        fun dispatch(location: RequestConfig)
    }
}
