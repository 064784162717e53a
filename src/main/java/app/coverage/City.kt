/*
 * Holds a city's names and coordinates. A platform Location is built once at construction from the
 * same latitude and longitude that distanceTo measures from.
 */
package app.coverage

import android.location.Location
import com.google.android.gms.maps.model.LatLng

data class City(
    val countryName: String = "",
    val name: String = "",
    val asciiName: String = "",
    val region: String = "",
    val latitude: Double = 51.532531,
    val longitude: Double = -0.105936,
) {
    val location: Location = Location("city").apply {
        latitude = this@City.latitude
        longitude = this@City.longitude
    }

    /**
     * Starts from countryName, not name, and appends ", region" only when region isn't blank, e.g.
     * country "A" with region "B" gives "A, B".
     */
    val displayName: String = countryName + if (region.isNotBlank()) ", $region" else ""

    /**
     * Location.distanceBetween writes the distance in meters into arr[0].
     */
    fun distanceTo(target: LatLng): Float {
        val arr = FloatArray(1)

        Location.distanceBetween(
            latitude,
            longitude,
            target.latitude,
            target.longitude,
            arr
        )

        return arr[0]
    }
}
