/*
 * Configures a freshly loaded Google map for one of two screens, chosen by which constructor built
 * it: CoverageFragment sets type 0 and MapFragment sets type 1. Both paths apply the raw map
 * style, turn off the built-in location button and zoom controls, show the my-location layer only
 * when location access is held, and center on the default location. The coverage path takes its
 * zoom limits from remote config and animates the camera. The map path stores the map in the
 * fragment's map state, jumps straight to zoom 12, then requests the last location and loads
 * results.
 */
package app.coverage3

import app.ui.map.MapFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MapStyleOptions
import data.GoogleMapManager
import meteor.test.and.grade.internet.connection.speed.R
import permissions.PermissionChecker2
import app.common.Logger

class MapReadyCallback private constructor(
    callbackType: Int,
    owner: Any
) : OnMapReadyCallback {

    private val callbackType = callbackType
    private val owner = owner

    constructor(fragment: CoverageFragment) : this(0, fragment)

    constructor(fragment: MapFragment) : this(1, fragment)

    override fun onMapReady(googleMap: GoogleMap) {
        // 0: coverage screen, otherwise: map screen
        when (callbackType) {
            0 -> {
                val fragment = owner as CoverageFragment
                fragment.map = googleMap
                val remoteConfig = fragment.remoteConfig.getMapConfig()
                val defaultZoom = remoteConfig.defaultZoom
                fragment.defaultZoom = defaultZoom
                val minZoom = remoteConfig.minZoom
                val maxZoom = remoteConfig.maxZoom
                // If the fragment has no context because it is detached, null is passed instead of
                // a style.
                googleMap.setMapStyle(fragment.context?.let {
                    MapStyleOptions.loadRawResourceStyle(it, R.raw.map_style)
                })
                googleMap.setMinZoomPreference(minZoom)
                googleMap.setMaxZoomPreference(maxZoom)
                googleMap.uiSettings.setMyLocationButtonEnabled(false)
                googleMap.uiSettings.setZoomControlsEnabled(false)
                // Enabling the my-location layer without location permission would throw a
                // SecurityException, hence the check.
                if (fragment.permissionManager.hasLocationAccess()) {
                    googleMap.setMyLocationEnabled(true)
                }
                // The idle listener is set before the animation starts, so the fragment is
                // notified when the camera settles after it.
                googleMap.setOnCameraIdleListener(fragment)
                googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        GoogleMapManager.DEFAULT_LOCATION,
                        fragment.defaultZoom
                    )
                )
            }

            else -> {
                val fragment = owner as MapFragment
                val mapState = fragment.mapState
                mapState.setMap(googleMap)
                val mapStyleOptions = MapStyleOptions.loadRawResourceStyle(
                    fragment.requireContext(),
                    R.raw.map_style
                )
                val gMap = mapState.googleMap
                if (gMap != null) {
                    // A style that fails to apply is logged, and the rest of the setup still runs.
                    try {
                        gMap.setMapStyle(mapStyleOptions)
                    } catch (e: Exception) {
                        Logger.error("GoogleMapManager", e)
                    }
                }
                mapState.googleMap?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        GoogleMapManager.DEFAULT_LOCATION,
                        12.0f
                    )
                )
                val uiSettings = googleMap.uiSettings
                uiSettings.setMyLocationButtonEnabled(false)
                uiSettings.setZoomControlsEnabled(false)
                val hasPermission = (fragment.injectedDependency as PermissionChecker2).hasLocationAccess()
                if (hasPermission) {
                    googleMap.setMyLocationEnabled(true)
                }
                val viewModel = fragment.viewModel
                viewModel.locationRepository.requestLastLocation()
                viewModel.loadResultsForFilter()
            }
        }
    }
}
