/*
 * Bounding box, zoom, network types and network ids for a query.
 */
package app.coverage

data class NetworkQueryParams(
    val maxLat: Double,
    val maxLng: Double,
    val minLat: Double,
    val minLng: Double,
    val zoom: Float,
    val networkTypes: List<String>,
    val networkIds: List<Int>        // Specific networkIDs
)
