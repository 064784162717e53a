/*
 * When the animation ends, sets the locate-me button to GONE; the fragment's binding must still be
 * non-null then.
 */
package app.coverage3

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class FabHideListener(private val fragment: CoverageFragment) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        val fab = fragment.binding!!.locateMeButton
        fab.visibility = View.GONE
    }
}
