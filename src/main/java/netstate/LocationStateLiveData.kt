package netstate

import android.Manifest
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.LiveData
import app.diagnostics.config.LocationSettings

/**
 * The device location settings, re-read whenever the location providers or mode change while
 * observed.
 */
class LocationStateLiveData(private val application: Application) : LiveData<LocationSettings>() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            value = readSettings()
        }
    }

    override fun onActive() {
        super.onActive()
        application.registerReceiver(receiver, IntentFilter().apply {
            addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
            addAction(LocationManager.MODE_CHANGED_ACTION)
        })
        value = readSettings()
    }

    override fun onInactive() {
        application.unregisterReceiver(receiver)
        super.onInactive()
    }

    private fun readSettings(): LocationSettings {
        val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationSettings(
            locationEnabled = LocationManagerCompat.isLocationEnabled(locationManager),
            backgroundLocationEnabled = ContextCompat.checkSelfPermission(application,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED,
            locationModeHighAccuracy = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        )
    }
}
