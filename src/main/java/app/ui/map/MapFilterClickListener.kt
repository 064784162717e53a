/*
 * Reacts to a tap on one of the map filter buttons. If the tapped filter differs from the selected
 * one, it saves it to preferences, restyles the buttons, logs an analytics event, and has the view
 * model select the filter and reload. Each button gets its own listener, holding its own index
 * into the shared button list.
 */
package app.ui.map

import android.graphics.Color
import android.view.View
import app.common.AnalyticsTracker
import app.map.MapEvent
import meteor.test.and.grade.internet.connection.speed.R

class MapFilterClickListener(
    private val mapFragment: MapFragment,
    private val buttons: List<FilterButton>,
    private val index: Int,
): View.OnClickListener {

    override fun onClick(v: View?) {
        val context = mapFragment

        context.viewModel.let { viewModel ->
            val currentFilter = viewModel.getSelectedFilter()
            val newFilter = buttons[index].filter
            // Tapping the already selected filter does nothing: no preference write, event or
            // reload.
            if (currentFilter != newFilter) {
                val editor = viewModel.preferencesManager.prefs.edit()
                editor.putInt("pref_map_filter", newFilter.value)
                editor.apply()
                // Every button is reset to the white style, and only the button whose filter
                // matches gets the event, selection and reload; with distinct filters, that
                // happens once.
                buttons.forEach {
                    it.textView.setBackgroundResource(R.drawable.button_white_toggle_normal)
                    it.textView.setTextColor(Color.WHITE)
                    if (newFilter == it.filter) {
                        AnalyticsTracker.INSTANCE.trackEvent(
                            "map_and_stats_fragment",
                            "filter_map",
                            newFilter.name
                        )
                        viewModel.sendAction(MapEvent.UpdateFilterSelected(it))
                        viewModel.loadResultsForFilter()
                    }
                }
            }

        }
    }

}
