package app.di

import app.coverage.CoverageMapFilterSettings
import app.coverage.TileParams
import app.coverage.TileUrlBuilder
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.HttpURLConnection

class TileUrlProvider(val tileUrlFactory: TileUrlBuilder) {

    /**
     * Opens a connection to the tile url and returns its stream,
     * or null when the download fails.
     */
    fun downloadTileData(tileParams: TileParams, coverageMapFilterSettings: CoverageMapFilterSettings): InputStream? {
        // Only IOException is caught; other failures, such as a malformed url or a non-HTTP cast,
        // still propagate.
        return try {
            val url = tileUrlFactory.buildUrl(tileParams, coverageMapFilterSettings)
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Connect and read each wait up to 60000 ms, so one slow tile can block its thread for
            // two minutes.
            connection.connectTimeout = 60000
            connection.readTimeout = 60000
            connection.connect()
            connection.inputStream
        } catch (e: IOException) {
            null
        }
    }
}
