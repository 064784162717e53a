/*
 * Drives the map and stats screen. load posts a fresh state, registers this object as the location
 * listener, requests updates when permission is held, fetches header stats on the IO dispatcher,
 * and observes location settings forever. clear releases the repository and removes that observer,
 * so it belongs after load. Location fixes and refreshes repost the same mutable uiState object,
 * which only load replaces. Markers come from loadResultsForFilter, which picks best, worst or all
 * results from the stored filter.
 */
package app.map

import android.content.Context
import android.location.Location
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.common.TimeUtils
import app.lifecycle.BaseViewModel
import app.location.LocationListener
import app.location.LocationRepository
import app.observer.LocationObserver
import preferences.AppPreferences
import app.diagnostics.config.LocationSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import netstate.LocationStateLiveData
import permissions.PermissionChecker2
import model.SpeedTestResult
import speedtest2.SpeedTestRepository
import speedtest2.SpeedtestResultPuller

class MapAndStatsViewModel(
    private val permissionChecker: PermissionChecker2,
    val locationRepository: LocationRepository,
    val locationSettingsDataSource: LocationStateLiveData,
    val preferencesManager: AppPreferences,
    val speedtestResultPuller: SpeedTestRepository
) : BaseViewModel<MapUiState, MapEvent>(),
    LocationListener {

    /**
     * Stays true until the first checkLocationState call, so Idle is sent on that first check even
     * when the screen is not foregrounded.
     */
    private var initialLoad: Boolean = true
    /**
     * Mutated in place by onNewLocation and updateUiState, so states posted earlier share this
     * object until load swaps in a new one.
     */
    private var uiState = MapAndStatsUiState(selectedFilter = getSelectedFilter())
    val mapUiState: MapAndStatsUiState get() = uiState
    var permissionRequestPending = false
    var lastResults: List<SpeedTestResult> = emptyList()
    /**
     * Starts all false; load, updateUiState and checkLocationState read locationEnabled from
     * whatever value it holds at that moment.
     */
    var locationStatus: LocationSettings = LocationSettings(false, false, false)
    /**
     * The same instance is passed to observeForever in load and to removeObserver in clear, which
     * is why it is kept in a field.
     */
    val statusObserver: Observer<in LocationSettings> = LocationObserver(this)

    /**
     * Null fixes are ignored; a non-null fix is stored in the current state and the whole state is
     * reposted.
     */
    override fun onNewLocation(location: Location?) {
        location?.let {
            uiState.location = it
            postViewState(MapUiState.UiState(uiState))
        }
    }

    /**
     * Location errors are ignored and change no state.
     */
    override fun onLocationError(error: String) {
    }

    override fun clear() {
        locationRepository.release()
        locationSettingsDataSource.removeObserver(statusObserver)
    }

    override fun load(context: Context) {
        val hasPermission = permissionChecker.hasLocationAccess()
        // A new object replaces the old one, so any location from an earlier fix is dropped until
        // the next onNewLocation.
        uiState = MapAndStatsUiState(
            locationPermissionsGranted = hasPermission,
            locationEnabled = locationStatus.locationEnabled,
            selectedFilter = getSelectedFilter()
        )
        postViewState(MapUiState.UiState(uiState))
        // The listener is set before updates are requested, so every fix reaches onNewLocation.
        locationRepository.setListener(this)
        if (hasPermission) {
            locationRepository.requestUpdates()
        }
        viewModelScope.launch {
            val res =
                withContext(Dispatchers.IO) { SpeedtestResultPuller(speedtestResultPuller)() }
            postViewState(MapUiState.UpdateHeaderStats(res))
        }
        // observeForever has no lifecycle owner, so the observer stays registered until clear
        // removes it.
        locationSettingsDataSource.observeForever(statusObserver)

    }

    /**
     * Reads the int under "pref_map_filter", defaulting to ALL's value, and maps it back to a
     * filter.
     */
    fun getSelectedFilter(): AppPreferences.MapFilter {
        return AppPreferences.MapFilter.getSelectedFilterFromValue(
            preferencesManager.preferences.getInt(
                "pref_map_filter", AppPreferences.MapFilter.ALL.value
            )
        )
    }

    /**
     * Refreshes the fields without posting; resetState posts the result.
     */
    fun updateUiState() {
        uiState.apply {
            locationPermissionsGranted = permissionChecker.hasLocationAccess()
            locationEnabled = locationStatus.locationEnabled
            selectedFilter = getSelectedFilter()
        }
    }

    /**
     * With permission, the last location is requested only when the settings report location
     * enabled. Without permission, Idle is sent on the first call or when foregrounded. For
     * example, a second call with isForegrounded false and no permission sends nothing.
     */
    fun checkLocationState(isForegrounded: Boolean) {
        if (permissionChecker.hasLocationAccess()) {
            if (locationStatus.locationEnabled) {
                locationRepository.requestLastLocation()
            }
        } else {
            if (initialLoad || isForegrounded) {
                sendAction(MapEvent.Idle)
            }
        }
        initialLoad = false
    }

    /**
     * Each branch launches on viewModelScope, records the list in lastResults and posts it as
     * markers. BEST and WORST wrap their single result in a one-item list.
     */
    fun loadResultsForFilter() {
        when (getSelectedFilter()) {
            AppPreferences.MapFilter.BEST -> {
                viewModelScope.launch {
                    val result = speedtestResultPuller.getBestResult()
                    lastResults = listOf(result)
                    postViewState(MapUiState.UpdateMarkers(lastResults))
                }
            }

            AppPreferences.MapFilter.WORST -> {
                viewModelScope.launch {
                    val result = speedtestResultPuller.getWorstResult()
                    lastResults = listOf(result)
                    postViewState(MapUiState.UpdateMarkers(lastResults))
                }
            }

            AppPreferences.MapFilter.ALL -> {
                viewModelScope.launch {
                    // The start time is the current time minus the ALL_TIME range length.
                    val startTime = System.currentTimeMillis() - TimeUtils.TimeRange.ALL_TIME.lengthMillis
                    val result = speedtestResultPuller.getResultsFromTime(startTime)
                    lastResults = result
                    postViewState(MapUiState.UpdateMarkers(result))
                }
            }

            else -> {}
        }
    }

    /**
     * Re-reads permission, location status and filter, and posts them.
     */
    fun resetState() {
        updateUiState()
        postViewState(MapUiState.UiState(uiState))
    }

    /**
     * Only Loading is handled; it reposts its own lastResults as markers.
     */
    fun updateState(state: MapState) {
        when (state) {
            is MapState.Loading -> postViewState(MapUiState.UpdateMarkers(state.lastResults))
        }
    }

    /**
     * refreshLocation is passed on as isForegrounded, then markers load for the stored filter.
     */
    fun loadResults(refreshLocation: Boolean) {
        checkLocationState(refreshLocation)
        loadResultsForFilter()
    }
}
