package app.observer

import androidx.lifecycle.Observer
import app.diagnostics.config.LocationSettings
import app.map.MapAndStatsViewModel
import app.map.MapUiState

/**
 * Keeps the map view model's location status current and redraws the overlays on a change.
 */
class LocationObserver(private val viewModel: MapAndStatsViewModel) : Observer<LocationSettings> {
    override fun onChanged(settings: LocationSettings) {
        viewModel.locationStatus = settings
        viewModel.updateUiState()
        viewModel.postViewState(MapUiState.UiState(viewModel.mapUiState))
        viewModel.checkLocationState(false)
    }
}
