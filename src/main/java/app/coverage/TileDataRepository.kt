/*
 * Fetches tile data streams through a TileUrlProvider and re-encodes a tile image as a
 * semi-transparent PNG. toAlphaPng decodes the stream and draws the image with the shared paint
 * onto a fresh transparent ARGB bitmap. It then compresses the result to PNG bytes and returns an
 * empty array when anything goes wrong.
 */
package app.coverage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import app.common.Logger
import app.di.TileUrlProvider
import java.io.ByteArrayOutputStream
import java.io.InputStream

class TileDataRepository(
    val tileDataDownloader: TileUrlProvider
) {
    fun getTileData(tileParams: TileParams, filterSettings: CoverageMapFilterSettings): InputStream? =
        tileDataDownloader.downloadTileData(tileParams, filterSettings)

    /**
     * An alpha of 120 out of 255 makes every tile drawn in toAlphaPng roughly half transparent.
     */
    val paint = Paint().apply {
        alpha = 120
    }

    fun toAlphaPng(stream: InputStream): ByteArray {
        return try {
            // Open bitmap
            val bis = stream.buffered(1024)
            val baos = ByteArrayOutputStream()
            // A stream that can't be decoded gives an empty array rather than an exception.
            val maskBitmap = BitmapFactory.decodeStream(bis) ?: run {
                return ByteArray(0)
            }

            val maskPng = Bitmap.createBitmap(
                maskBitmap.width,
                maskBitmap.height,
                Bitmap.Config.ARGB_8888)

            Canvas(maskPng).apply {
                drawARGB(0, 0, 0, 0)
                drawBitmap(maskBitmap, 0f, 0f, paint)
            }

            // PNG is lossless, so the quality argument of 0 has no effect on the output.
            maskPng.compress(Bitmap.CompressFormat.PNG, 0, baos)
            maskPng.setHasAlpha(true)
            maskBitmap.recycle()
            maskPng.recycle()

            baos.toByteArray()
        } catch (e: Exception) {
            Logger.error("TileDataRepository", e)
            ByteArray(0)
        }
    }
}
