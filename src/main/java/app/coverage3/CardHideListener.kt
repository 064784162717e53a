/*
 * Hides the no-permission coverage card once its animation ends; the fragment's binding is read at
 * that moment, so it must still be non-null.
 */
package app.coverage3

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class CardHideListener(val fragment: CoverageFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        val binding = fragment.binding!!
        val root = binding.layoutNoPermissionCoverage.root
        val cardView = root as androidx.cardview.widget.CardView
        cardView.visibility = View.GONE
    }
}
