package app.tasks.data

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import app.diagnostics.config.RequestConfig

/**
 * The device location for the jobs: the last known fix, and single fresh fixes on request.
 */
@SuppressLint("MissingPermission")
class ScanController(context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = ArrayList<Listener>()
    private var providers: List<String> = emptyList()

    @Volatile
    private var lastLocation = RequestConfig()

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            update(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * Reads the enabled providers and their newest last known fix.
     */
    fun prepare() {
        providers = locationManager.getProviders(true)
        try {
            providers.mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
                ?.let { if (it.time > lastLocation.time) lastLocation = toRequestConfig(it) }
        } catch (e: SecurityException) {
            // without the location permission there is no last fix
        }
    }

    fun lastDeviceLocation(): RequestConfig = lastLocation

    @Suppress("DEPRECATION")
    fun requestLocation() {
        try {
            providers.forEach { locationManager.requestSingleUpdate(it, locationListener, Looper.getMainLooper()) }
        } catch (e: SecurityException) {
            // no fix will arrive; the caller times out
        }
    }

    fun addListener(listener: Listener) {
        synchronized(listeners) { if (!listeners.contains(listener)) listeners.add(listener) }
    }

    fun removeListener(listener: Listener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    private fun update(location: Location) {
        val fix = toRequestConfig(location)
        lastLocation = fix
        synchronized(listeners) { ArrayList(listeners) }.forEach { it.onLocationUpdated(fix) }
    }

    private fun toRequestConfig(location: Location) =
        RequestConfig(location.latitude, location.longitude, location.accuracy, location.provider ?: "", location.time)

    interface Listener {
        fun onLocationUpdated(deviceLocation: RequestConfig)
    }

    interface ScanCallback {
        fun onRequestDeclined()
    }
}
