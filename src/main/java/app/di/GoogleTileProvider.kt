package app.di

import app.coverage.CoverageMapFilterSettings
import app.coverage.TileDataRepository
import app.coverage.TileParams
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider

/**
 * Implementation of [TileProvider] used by Google maps services.
 * Allows the application to display custom map tiles of data downloaded
 * from the coverage tile server.
 */
class GoogleTileProvider(
private val tileFactory: TileDataRepository
) : TileProvider {
    /**
     * Filters start with the first two flags on, the next two off, zero and empty strings.
     */
    var filterSettings = CoverageMapFilterSettings(true, true, false, false, 0, "", "")
    /**
     * Downloads a map tile and converts it into transparent png image bytes.
     * The downloaded stream is closed once the tile has been built.
     */
    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        // The field is copied into locals so one tile request uses one repository and one filter
        // set throughout.
        val tileParams = TileParams(x, y, zoom);
        val tileFactory = tileFactory
        val filterSettings = filterSettings

            // use closes the downloaded stream after conversion, including when toAlphaPng throws.
            return tileFactory.getTileData(tileParams, filterSettings)?.use {
                // Tiles are declared 256 by 256 pixels.
                Tile(256, 256, tileFactory.toAlphaPng(it))
            }
    }
}
