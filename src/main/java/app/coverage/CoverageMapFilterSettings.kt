package app.coverage

/**
 * Fields are var so filter toggles can be changed in place.
 */
data class CoverageMapFilterSettings(
    var is2g3gSelected:           Boolean,
    var is4gSelected:             Boolean,
    var is5gSelected:             Boolean,
    var isColorBlindMap:          Boolean,
    var selectedNetworkId:        Int,
    var selectedNetworkName:      String,  // Which network is selected
    var selectedNetworkTypeDisplay: String
)
