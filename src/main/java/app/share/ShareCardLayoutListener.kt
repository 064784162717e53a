package app.share

import android.view.ViewTreeObserver

/**
 * Keeps the builder's card size up to date once the card has been laid out.
 */
class ShareCardLayoutListener(private val builder: ShareCardBuilder) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        builder.layoutWidth = builder.cardView.width
        builder.layoutHeight = builder.cardView.height
    }
}
