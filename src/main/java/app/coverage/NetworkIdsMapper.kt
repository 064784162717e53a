/*
 * Turns filter settings into network id strings: "2" and "3" when 2G/3G is selected, "4" when 4G
 * is selected. Any other input type throws at the cast.
 */
package app.coverage

import app.mapping.Mapper

class NetworkIdsMapper: Mapper<Any?, Any?> {
    override fun map(input: Any?): Any? {
        val settings = input as CoverageMapFilterSettings
        val networkIds = mutableListOf<String>()

        if (settings.is2g3gSelected) {
            networkIds.add("2")
            networkIds.add("3")
        }

        if (settings.is4gSelected) {
            networkIds.add("4")
        }

        return networkIds
    }
}
