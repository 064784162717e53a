/*
 * Mutable state for the coverage map screen, starting with no location permission, no location and
 * no filter settings.
 */
package coveragemap

import android.location.Location
import app.coverage.CoverageMapFilterSettings

data class CoverageMapUiState(
    var locationBannerState: LocationPermissionState = LocationPermissionState.NoLocationPermission,
    var location: Location? = null,
    var filterSettings: CoverageMapFilterSettings? = null
)
