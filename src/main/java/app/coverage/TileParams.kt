package app.coverage

/**
 * Tile coordinates as the map asks for them.
 */
data class TileParams(val x: Int, val y: Int, val z: Int)
