/*
 * Keeps the coverage map's network-type filter in step with three check boxes picked by filterId:
 * 0 is the 2G/3G box, 1 the 4G box and any other value the 5G box. A change is written into the
 * shared filter settings and the view model is asked to refilter. A change that would leave no
 * type selected is refused instead: a Reset event is posted and the box is checked again.
 */
package app.coverage3

import android.view.View
import android.widget.CompoundButton
import app.coverage.CoverageMapFilterSettings
import coveragemap.CoverageMapEvent

class CompoundFilterListener(
    private val fragment: CoverageFragment,
    private val filterSettings: CoverageMapFilterSettings,
    private val filterId: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, checked: Boolean) {
        // At least one network type has to stay selected; unchecking the last one is reverted
        when (filterId) {
            0 -> {
                // A hidden 5G box does not count as a selection, so with 4G unchecked and 5G
                // hidden, unchecking 2G/3G is refused even if the 5G box itself is checked.
                val allOthersUnchecked = !checked &&
                    !fragment.networkFilterDialogBinding.checkBox4g.isChecked &&
                    (fragment.networkFilterDialogBinding.checkBox5g.visibility != View.VISIBLE ||
                    !fragment.networkFilterDialogBinding.checkBox5g.isChecked)
                if (allOthersUnchecked) {
                    fragment.viewModel.postViewState(CoverageMapEvent.Reset)
                    fragment.networkFilterDialogBinding.checkBox2g.isChecked = true
                    // Returning before the settings update keeps is2g3gSelected at its prior
                    // value.
                    return
                }
                filterSettings.is2g3gSelected = checked
                fragment.viewModel.updateNetworkFilter()
            }

            1 -> {
                val allOthersUnchecked = !checked &&
                    !fragment.networkFilterDialogBinding.checkBox2g.isChecked &&
                    (fragment.networkFilterDialogBinding.checkBox5g.visibility != View.VISIBLE ||
                    !fragment.networkFilterDialogBinding.checkBox5g.isChecked)
                if (allOthersUnchecked) {
                    fragment.viewModel.postViewState(CoverageMapEvent.Reset)
                    fragment.networkFilterDialogBinding.checkBox4g.isChecked = true
                    return
                }
                filterSettings.is4gSelected = checked
                fragment.viewModel.updateNetworkFilter()
            }

            else -> {
                // For the 5G box only the other two boxes are consulted; their visibility is not
                // checked.
                val allOthersUnchecked = !checked &&
                    !fragment.networkFilterDialogBinding.checkBox2g.isChecked &&
                    !fragment.networkFilterDialogBinding.checkBox4g.isChecked
                if (allOthersUnchecked) {
                    fragment.viewModel.postViewState(CoverageMapEvent.Reset)
                    fragment.networkFilterDialogBinding.checkBox5g.isChecked = true
                    return
                }
                filterSettings.is5gSelected = checked
                fragment.viewModel.updateNetworkFilter()
            }
        }
    }
}
