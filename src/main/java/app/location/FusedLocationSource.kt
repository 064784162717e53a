/*
 * Wraps a FusedLocationProviderClient so that callers receive device locations through one
 * LocationListener. requestUpdates first asks for the cached last location. Then, if fine location
 * permission is granted, it asks for a single high-accuracy fix, delivered on the main looper
 * through locationCallback. Without the permission, each step reports an error instead. release
 * cancels that request, so set the listener before requesting updates and call release when done.
 */
package app.location

import android.Manifest
import android.annotation.SuppressLint
import android.os.Looper
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import listeners.LocationObserver
import permissions.PermissionChecker2
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback

class FusedLocationSource constructor(
  val fusedLocationClient: FusedLocationProviderClient,
  val permissionChecker: PermissionChecker2,
) : LocationRepository {

  @JvmField var listener: LocationListener? = null

  val locationCallback = object : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
      // Results that arrive while no listener is set are dropped.
      listener?.onNewLocation(result.lastLocation)
    }
  }

  @SuppressLint("MissingPermission")
  override fun requestUpdates() {
    // This call runs before the permission check below, so without fine location permission the
    // listener gets onLocationError twice, once from each method.
    requestLastLocation()

    if (permissionChecker.hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
      val locationRequest = LocationRequest().apply {
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Asks for one fix only, not a continuing stream.
        numUpdates = 1
      }

      // Updates are delivered on the main looper. The same locationCallback instance is passed
      // here and to removeLocationUpdates in release, so that exact object must stay unchanged.
      fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    } else {
      listener?.onLocationError("Fine location permission not granted.")
    }
  }

  override fun setListener(listener: LocationListener?) {
    this.listener = listener
  }

  @SuppressLint("MissingPermission")
  override fun requestLastLocation() {
    if (permissionChecker.hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
      val locationObserver = LocationObserver(this)
      fusedLocationClient.lastLocation.addOnSuccessListener(locationObserver)
    } else {
      listener?.onLocationError("Fine location permission not granted.")
    }
  }

  override fun release() {
    fusedLocationClient.removeLocationUpdates(locationCallback)
  }
}
