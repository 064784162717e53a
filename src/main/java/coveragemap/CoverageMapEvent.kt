/*
 * View-state events posted through postViewState; the presenter shown emits only UpdateState and
 * UpdateFilterSelected, each holding the presenter's own mutable object, not a copy.
 */
package coveragemap

import app.coverage.City
import app.coverage.CoverageMapFilterSettings
import app.lifecycle.UiEvent

sealed class CoverageMapEvent : UiEvent {
    data class UpdateCitiesList(val cityList: ArrayList<City>) : CoverageMapEvent()
    data class UpdateFilterSelected(val filterSettings: CoverageMapFilterSettings) : CoverageMapEvent()
    data class UpdateState(val state: CoverageMapUiState) : CoverageMapEvent()
    data class CitySelected(val city: City) : CoverageMapEvent()
    object Reset : CoverageMapEvent()
}
