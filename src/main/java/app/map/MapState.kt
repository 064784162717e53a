package app.map

import model.SpeedTestResult

/**
 * What the map shows while its results are reloaded.
 */
sealed class MapState {
    data class Loading(val lastResults: List<SpeedTestResult>) : MapState()
}
