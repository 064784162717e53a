package coverage

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import app.coverage.City
import app.coverage.CityList
import app.coverage.CityNameMatcher
import com.google.android.gms.maps.model.LatLng

/**
 * City suggestions for the search card: cities whose ascii name contains the query, nearest to the
 * map centre first.
 */
class SearchAdapter(context: Context, cities: CityList) :
    ArrayAdapter<City>(context, android.R.layout.simple_list_item_2, android.R.id.text1, ArrayList(cities.cityList)) {

    var mapCenter: LatLng = LatLng(0.0, 0.0)
    private val allCities = ArrayList(cities.cityList)

    override fun clear() {
        super.clear()
        allCities.clear()
    }

    override fun addAll(collection: Collection<City>) {
        super.addAll(collection)
        allCities.addAll(collection)
    }

    private fun show(cities: List<City>) {
        super.clear()
        super.addAll(cities)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val city = getItem(position)!!
        view.findViewById<TextView>(android.R.id.text1)!!.text = city.name
        view.findViewById<TextView>(android.R.id.text2)!!.text = city.displayName
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val matches = allCities.filter(CityNameMatcher(constraint?.toString() ?: ""))
                .sortedBy { it.distanceTo(mapCenter) }
            return FilterResults().apply {
                values = matches
                count = matches.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            show(results?.values as? List<City> ?: emptyList())
        }

        override fun convertResultToString(resultValue: Any?): CharSequence =
            (resultValue as? City)?.name ?: ""
    }
}
