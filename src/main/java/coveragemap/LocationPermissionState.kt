package coveragemap

/**
 * Location access level shown in the map banner; both granted variants also record whether device
 * location is on.
 */
sealed class LocationPermissionState {
    /**
     * The user has granted all permissions available.
     */
    data class AllLocationPermissionsGranted(val isLocationEnabled: Boolean) :
        LocationPermissionState()

    /**
     * The user has not granted background permission.
     */
    data class BackgroundLocationPermissionNotGranted(val isLocationEnabled: Boolean) :
        LocationPermissionState()

    /**
     * The user has not granted any of the available permissions.
     */
    object NoLocationPermission : LocationPermissionState()
}
