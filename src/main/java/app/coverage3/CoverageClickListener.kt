package app.coverage3

import android.view.View
import coveragemap.CoverageMapAction

/**
 * Click handler of the coverage screen's buttons, chosen by index: 0 locate me, 1 open search,
 * 2 change filter, 3 learn how, 4 minimise, 5 grant permission, 7 dismiss the background sheet,
 * 8 "I'm in", 9 close the filter dialog.
 */
class CoverageClickListener(private val fragment: CoverageFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val viewModel = fragment.viewModel
        when (index) {
            0 -> viewModel.refreshLocation()
            1 -> showSearchView()
            2 -> viewModel.sendAction(CoverageMapAction.ShowNetworkFilter(viewModel.filterSettings, viewModel.operators))
            3 -> viewModel.sendAction(CoverageMapAction.Retry)
            4 -> fragment.hideLocationPermissionPrompt()
            5 -> viewModel.sendAction(CoverageMapAction.Dismiss)
            7 -> viewModel.sendAction(CoverageMapAction.Load)
            8 -> viewModel.sendAction(CoverageMapAction.Back)
            9 -> fragment.filtersDialog.dismiss()
        }
    }

    /**
     * The search card unfolds in place of the filter card and the search button shrinks away.
     */
    private fun showSearchView() = with(fragment.binding) {
        locationSearchButton.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(200).setListener(null)
        operatorFilterCardView.operatorFilterCardView.isEnabled = false
        operatorFilterCardView.operatorFilterCardView.animate().scaleY(0f).alpha(0f)
            .setDuration(100).setStartDelay(0).setListener(null)
        locationSearchView.visibility = View.VISIBLE
        locationSearchView.rotationX = -90f
        locationSearchView.animate().rotationX(0f).setDuration(200).setListener(SearchCardShowListener(fragment))
    }
}
