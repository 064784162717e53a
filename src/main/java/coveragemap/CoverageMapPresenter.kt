/*
 * Drives the coverage map screen from location permission, location fixes and the network filter.
 * load sets up the operator label, posts a first state with a permission banner, registers the
 * presenter as location listener and observes location settings. Location fixes and settings
 * changes mutate one shared state object and repost it, and losing location access dismisses the
 * screen. updateNetworkFilter writes display text into the shared filter settings and posts them.
 * clear detaches the listener and the observer that load attached.
 */
package coveragemap

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import remoteconfig.FirebaseConfig
import app.coverage.CoverageMapFilterSettings
import app.coverage2.EntryProvider
import app.coverage2.NetworkProvider
import app.lifecycle.BaseViewModel
import app.location.LocationListener
import app.location.LocationRepository
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import netstate.LocationStateLiveData
import permissions.PermissionChecker2
import app.diagnostics.config.LocationSettings
import timber.log.Timber
import app.mapping.Mapper

class CoverageMapPresenter(
    val permissionChecker: PermissionChecker2,
    private val locationRepository: LocationRepository,
    val cityRepository: EntryProvider,
    private val selectedNetworkTypeMapper: Mapper<CoverageMapFilterSettings, String>,
    val networkTypeRequestMapper: Mapper<CoverageMapFilterSettings, ArrayList<String>>,
    val networksRepository: NetworkProvider,
    private val locationSettingsDataSource: LocationStateLiveData,
    firebaseConfig: FirebaseConfig,
) : BaseViewModel<CoverageMapEvent, CoverageMapAction>(), LocationListener {
    private var isFetching: Boolean = false
    var state: CoverageMapUiState = CoverageMapUiState()
    private var permissionState = LocationSettings(false, false, false)
    val operators: ArrayList<OperatorNetwork> = arrayListOf()
    /**
     * Fallback name used when no operator matches the selected id; load replaces it with the
     * localized string.
     */
    private var selectedOperatorName = "All"

    /**
     * Starts from default filter settings, with 5G selection taken from the remote map config.
     */
    var filterSettings: CoverageMapFilterSettings = CoverageMapFilterSettings().copy(
        is5gSelected = firebaseConfig.getMapConfig().is5gEnabled,
    )

    private var isFirstLoad: Boolean = true
    var shouldRefreshLocation: Boolean = true
    var initialized: Boolean = false

    /**
     * Null fixes are ignored; a fix mutates state in place and reposts that same object.
     */
    override fun onNewLocation(location: Location?) {
        Timber.d("onNewLocation: $location")
        location?.let {
            state.location = it
            postViewState(CoverageMapEvent.UpdateState(state))
        }
    }

    override fun onLocationError(message: String) {
        Timber.d("onLocationError: $message")
    }

    @SuppressLint("MissingPermission")
    override fun load(context: Context) {
        selectedOperatorName = context.getString(R.string.all_operator)
        val hasPermission = permissionChecker.hasLocationAccess()
        // The banner is resolved from the permission state held at this moment; a later settings
        // change goes through the observer, which rebuilds the banner.
        state = CoverageMapUiState(
            locationBannerState = resolvePermissionState(),
            filterSettings = filterSettings,
        )
        postViewState(CoverageMapEvent.UpdateState(state))
        // The listener is set before any request so fixes reach onNewLocation; without access no
        // updates are requested here.
        locationRepository.setListener(this)
        if (hasPermission) {
            locationRepository.requestUpdates()
        }

        // observeForever has no lifecycle owner, so the observer stays attached until clear
        // removes it.
        locationSettingsDataSource.observeForever(permissionObserver)

        // Adds the all-operators entry with id 0, so a filter whose selectedNetworkId is 0
        // resolves to this name in updateNetworkFilter.
        operators.add(OperatorNetwork(networkId = 0, name = selectedOperatorName))
        updateNetworkFilter()
        viewModelScope.launch { fetchNetworkList() }
    }

    override fun clear() {
        locationRepository.release()
        locationSettingsDataSource.removeObserver(permissionObserver)
    }

    /**
     * Stores the new settings before resolving the banner, because resolvePermissionState reads
     * permissionState. It posts only when the banner changed, but calls refreshLocation on every
     * change.
     */
    private val permissionObserver: Observer<in LocationSettings> = Observer {
        permissionState = it
        val banner = resolvePermissionState()
        if (banner != state.locationBannerState) {
            state.locationBannerState = banner
            postViewState(CoverageMapEvent.UpdateState(state))
        }
        refreshLocation()
    }

    /**
     * With access and location on, the last fix arrives later through onNewLocation; with location
     * off, the unchanged state is reposted; without access, Dismiss is sent.
     */
    fun refreshLocation() {
        if (permissionChecker.hasLocationAccess()) {
            if (permissionState.locationEnabled) {
                locationRepository.requestLastLocation()
            } else {
                postViewState(CoverageMapEvent.UpdateState(state))
            }
        } else {
            sendAction(CoverageMapAction.Dismiss)
        }
    }

    fun updateNetworkFilter() {
        Timber.d("onNetworkTypeSettingUpdated() called with: filterSettings = $filterSettings")
        val selectedNetworkTypeDisplay = selectedNetworkTypeMapper.map(filterSettings)
        // If no operator has the selected id, for example id 5 before that operator is listed, the
        // name falls back to selectedOperatorName.
        val operatorName =
            operators.firstOrNull { it.networkId == filterSettings.selectedNetworkId }
        // Mutates the filter object in place, so state and earlier posted events see the new text
        // too.
        filterSettings.selectedNetworkTypeDisplay = selectedNetworkTypeDisplay
        filterSettings.selectedNetworkName = operatorName?.name ?: selectedOperatorName
        state.filterSettings = filterSettings
        postViewState(CoverageMapEvent.UpdateFilterSelected(filterSettings))
    }

    /**
     * Missing foreground access wins over everything else; otherwise background access picks the
     * variant, and both variants carry the location-enabled flag from the last stored settings.
     */
    fun resolvePermissionState(): LocationPermissionState {
        if (!permissionChecker.hasLocationAccess()) {
            return LocationPermissionState.NoLocationPermission
        }

        val isLocationEnabled = permissionState.locationEnabled
        return if (permissionChecker.hasBackgroundLocation()) {
            LocationPermissionState.AllLocationPermissionsGranted(isLocationEnabled)
        } else {
            LocationPermissionState.BackgroundLocationPermissionNotGranted(isLocationEnabled)
        }
    }
}
