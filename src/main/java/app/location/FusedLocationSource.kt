package app.location

import android.annotation.SuppressLint
import android.os.Looper
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import listeners.LocationObserver
import permissions.PermissionChecker2
import t4.b_2
import t4.c_2

class FusedLocationSource constructor(
  val fusedLocationClient: b_2,
  val permissionChecker: PermissionChecker2,
) : LocationRepository {

  var listener: LocationListener? = null

  val locationCallback = object : c_2() {
    override fun onLocationResult(result: LocationResult?) {
      listener?.onLocationChanged(result?.r())
    }
  }

  @SuppressLint("MissingPermission")
  override fun requestUpdates() {
    // The last known location is asked for first, even before the permission check. Without the
    // permission, both this call and the branch below report onError, so the listener receives the
    // error twice.
    requestLastLocation()

    if (permissionChecker.hasFineLocationPermission()) {
      val locationRequest = LocationRequest().apply {
        u(100)
        t(1)
      }

      // Updates are delivered on the main looper. The same locationCallback instance is passed
      // here and to d in release, so that exact object must stay unchanged.
      fusedLocationClient.e(locationRequest, locationCallback, Looper.getMainLooper())
    } else {
      listener?.onError("Fine location permission not granted.")
    }
  }

  override fun setListener(listener: LocationListener?) {
    this.listener = listener
  }

  @SuppressLint("MissingPermission")
  override fun requestLastLocation() {
    if (permissionChecker.hasFineLocationPermission()) {
      val locationObserver = LocationObserver(this)
      fusedLocationClient.c().b(locationObserver)
    } else {
      listener?.onError("Fine location permission not granted.")
    }
  }

  override fun release() {
    // This passes the callback instance registered in requestUpdates.
    fusedLocationClient.d(locationCallback)
  }
}
