/*
 * Builds a tile request URL from the server base URL, the fixed device parameters, the filter
 * settings and the tile coordinates. The device parameters come first, then cmap and netwkID, then
 * zoom, x and y, then one netwkType[] entry for each selected type.
 */
package app.coverage

import android.net.Uri

// Handles building the URL with query params.
class TileUrlBuilder(deviceInfo: DeviceInfo, private val tileServerUrl: String) {
    val queryParams = mutableMapOf<String, String>(
        "client" to "android",
        "version_code" to deviceInfo.versionCode,
        "device_id" to deviceInfo.deviceId,
        "device_type" to deviceInfo.deviceType,
        "api_level" to deviceInfo.apiLevel.toString()
    )

    fun buildUrl(
        tileParams: TileParams,
        coverageMapFilterSettings: CoverageMapFilterSettings
    ): String {
        // Works on a copy, so the per-device map stays unchanged across calls.
        val queryParams = mutableMapOf<String, String>()
        queryParams.putAll(this.queryParams)

        val cmapQueryParams = mutableMapOf<String, String>()

        if (coverageMapFilterSettings.isColorBlindMap) {
            cmapQueryParams["cmap"] = "linear(b35806 22.5%,542788 45%)"
        }

        // Id 0 means no specific network and is sent as "all".
        if (coverageMapFilterSettings.selectedNetworkId != 0) {
            cmapQueryParams["netwkID"] = coverageMapFilterSettings.selectedNetworkId.toString()
        }
        else {
            cmapQueryParams["netwkID"] = "all"
        }

        queryParams.putAll(cmapQueryParams)

        // Tiles array: zoom, x, y
        queryParams.putAll(mutableMapOf(
            "zoom" to tileParams.z.toString(),
            "x" to tileParams.x.toString(),
            "y" to tileParams.y.toString()))

        val tilesUrl = Uri.parse(tileServerUrl).buildUpon()
            .apply {
                // Insertion-ordered maps keep the parameter order stable, and each selected
                // network type repeats the netwkType[] key.
                queryParams.forEach { (key, value) -> appendQueryParameter(key,value) }
                if(coverageMapFilterSettings.is2g3gSelected) {
                    appendQueryParameter("netwkType[]", "2G")
                    appendQueryParameter("netwkType[]", "3G")
                }

                if(coverageMapFilterSettings.is4gSelected) {
                    appendQueryParameter("netwkType[]", "4G")
                }

                if(coverageMapFilterSettings.is5gSelected) {
                    appendQueryParameter("netwkType[]", "5G")
                }
            }
            .build()
            .toString()
            .replace("netwkType%5B%5D=", "netwkType[]=")

        return tilesUrl
    }
}
