package app.coverage3

import android.view.ViewGroup

/**
 * Runs once the filter card is laid out: the permission and location cards are placed just under
 * it.
 */
class FilterCardLayoutRunnable(private val fragment: CoverageFragment) : Runnable {
    override fun run() {
        val binding = fragment.view?.let { fragment.binding } ?: return
        val card = binding.operatorFilterCardView.operatorFilterCardView
        listOf(binding.layoutNoPermissionCoverage.root, binding.layoutLocationDisabled.root).forEach {
            (it.layoutParams as ViewGroup.MarginLayoutParams).topMargin = card.bottom + card.left
            it.requestLayout()
        }
    }
}
