/*
 * Mutable map screen state: permission and location-enabled flags, the latest location fix, and
 * the selected map filter.
 */
package app.map

import android.location.Location
import preferences.AppPreferences

data class MapAndStatsUiState(
    var locationPermissionsGranted: Boolean = false,
    var locationEnabled: Boolean = false,
    var location: Location? = null,
    var selectedFilter: AppPreferences.MapFilter = AppPreferences.MapFilter.ALL
)
