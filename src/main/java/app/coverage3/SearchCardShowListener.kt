/*
 * When the show animation ends, the location search card is made visible and enabled; the
 * fragment's binding must still be non-null at that point.
 */
package app.coverage3

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class SearchCardShowListener(private val fragment: CoverageFragment) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        val searchCardView = fragment.binding!!.locationSearchView
        searchCardView.visibility = View.VISIBLE
        searchCardView.isEnabled = true
    }
}
