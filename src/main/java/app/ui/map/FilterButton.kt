package app.ui.map

import android.widget.TextView
import preferences.AppPreferences

/**
 * A filter tab of the map screen and the filter it selects.
 */
class FilterButton(val textView: TextView, val filter: AppPreferences.MapFilter)
