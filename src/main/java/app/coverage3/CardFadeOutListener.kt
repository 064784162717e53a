/*
 * Finishes a card fade-out: when the animator ends, the card's animating tag is cleared to false,
 * the card is removed from layout and then the caller's callback runs.
 */
package app.coverage3

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.cardview.widget.CardView
import meteor.test.and.grade.internet.connection.speed.R

class CardFadeOutListener(
    private val view: CardView,
    private val callback: () -> Unit
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.setTag(R.id.IS_ANIMATING_TAG, false)
        view.visibility = View.GONE
        callback()
    }
}
