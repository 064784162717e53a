package app.coverage2

import android.app.Application
import app.coverage.City

/**
 * Reads the searchable cities from the app's assets: one city a line, as
 * name;ascii name;country code;region;latitude;longitude.
 */
class EntryProviderImpl(private val application: Application) : EntryProvider {

    override fun getEntries(): ArrayList<City> {
        val cities = ArrayList<City>()
        application.assets.open("coverage_cities.csv").bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() }.forEach { line ->
                val f = line.split(';')
                cities.add(
                    City(
                        countryName = CountryNames.countryNames[f[2]] ?: f[2],
                        name = f[0],
                        asciiName = f[1],
                        region = f[3],
                        latitude = f[4].toDouble(),
                        longitude = f[5].toDouble()
                    )
                )
            }
        }
        return cities
    }
}
