/*
 * City predicate doing a case-insensitive, trimmed substring match of the query against asciiName,
 * so a blank query matches every city.
 */
package app.coverage

import java.util.Locale

class CityNameMatcher(val query: String) : (City) -> Boolean {
    override fun invoke(city: City): Boolean {
        val name = city.asciiName.lowercase(Locale.US).trim()
        val queryName = query.lowercase(Locale.US).trim()
        return name.contains(queryName)
    }
}
