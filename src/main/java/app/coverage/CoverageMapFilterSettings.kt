/*
 * Mutable filter state for the coverage map. The two mappers and TileUrlBuilder read its
 * network-type flags, colour-blind flag and selected network id.
 */
package app.coverage

data class CoverageMapFilterSettings(
    var is2g3gSelected:           Boolean = true,
    var is4gSelected:             Boolean = true,
    var is5gSelected:             Boolean = false,
    var isColorBlindMap:          Boolean = false,
    var selectedNetworkId:        Int = 0,
    var selectedNetworkName:      String = "",  // Which network is selected
    var selectedNetworkTypeDisplay: String = ""
)
