/*
 * Fetches networks using the caller's bounds, zoom and network IDs but with network types mapped
 * from the current filterSettings, then refreshes the presenter's operators with the results.
 * Entries with networkId 0 are kept across the refresh. If the selected network is nonzero and
 * missing from the results, the selection falls back to 0 and updateNetworkFilter runs before the
 * new entries are added.
 */
package coveragemap

import app.coverage.NetworkQueryParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoverageMapPresenter.applyNetworkFilter(networkQueryParams: NetworkQueryParams) {
    val networkTypes = networkTypeRequestMapper.map(filterSettings)
    val newNetworkQueryParams = NetworkQueryParams(
        maxLat = networkQueryParams.maxLat,
        maxLng = networkQueryParams.maxLng,
        minLat = networkQueryParams.minLat,
        minLng = networkQueryParams.minLng,
        zoom = networkQueryParams.zoom,
        networkTypes = networkTypes,
        networkIds = networkQueryParams.networkIds
    )
    // The repository call runs on the IO dispatcher, and this function resumes only after it
    // returns.
    val newNetworkList = withContext(Dispatchers.IO){
        networksRepository.getNetworks(newNetworkQueryParams)
    }

    operators.retainAll { it.networkId == 0 }

    val selectedNetworkId = filterSettings.selectedNetworkId

    if (newNetworkList.any { it.networkId == selectedNetworkId }) {
        // No operation
    } else {
        if (filterSettings.selectedNetworkId != 0) {
            filterSettings.selectedNetworkId = 0
            updateNetworkFilter()
        }
    }

    operators.addAll(newNetworkList)
}
