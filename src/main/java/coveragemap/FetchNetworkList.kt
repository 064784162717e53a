/*
 * Reads city entries on the IO dispatcher, then posts them to the view as an UpdateCitiesList
 * event.
 */
package coveragemap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoverageMapPresenter.fetchNetworkList() {
    val cityList = withContext(Dispatchers.IO) {
        cityRepository.getEntries()
    }

    postViewState(CoverageMapEvent.UpdateCitiesList(cityList))
}
