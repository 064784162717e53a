/*
 * One-off map events: Idle signals missing location permission; UpdateFilterSelected carries a
 * filter button.
 */
package app.map

import app.lifecycle.CoverageMapEvent
import app.ui.map.FilterButton

sealed class MapEvent : CoverageMapEvent {
    object Idle : MapEvent()
    data class UpdateFilterSelected(val filter: FilterButton) : MapEvent()
}
