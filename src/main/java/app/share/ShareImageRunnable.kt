package app.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import androidx.core.content.FileProvider
import meteor.test.and.grade.internet.connection.speed.R
import java.io.File
import java.io.FileOutputStream

/**
 * Draws the laid-out share card into a PNG in the cache, shares it through the app's FileProvider
 * and clears the card's placeholder for the next share.
 */
class ShareImageRunnable(private val builder: ShareCardBuilder) : Runnable {
    override fun run() {
        val context = builder.context
        val bitmap = Bitmap.createBitmap(builder.layoutWidth, builder.layoutHeight, Bitmap.Config.ARGB_8888)
        builder.cardView.draw(Canvas(bitmap))
        val dir = File(context.cacheDir, "shared")
        dir.mkdirs()
        val file = File(dir, "speedtest.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_chooser_title)))
        (builder.shareLayout as ViewGroup).removeAllViews()
    }
}
