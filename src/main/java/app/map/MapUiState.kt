/*
 * States the map view model posts: the full screen state, header statistics, and the speed test
 * results shown as markers.
 */
package app.map

import app.lifecycle.UiEvent
import stats.SpeedTestStats
import model.SpeedTestResult

sealed class MapUiState: UiEvent {
    data class UiState(val state: MapAndStatsUiState) : MapUiState()
    data class UpdateHeaderStats(val headerStates: SpeedTestStats) : MapUiState()
    data class UpdateMarkers(val speedTestResults: List<SpeedTestResult>) : MapUiState()
}
