package remoteconfig

/**
 * Map settings of the remote configuration: camera zoom limits and whether 5G coverage is offered.
 */
data class MapConfig(
    val defaultZoom: Float,
    val minZoom: Float,
    val maxZoom: Float,
    val is5gEnabled: Boolean
)
