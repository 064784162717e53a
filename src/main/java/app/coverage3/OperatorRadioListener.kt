/*
 * Turns the chosen operator radio button into the filter's selected network id and asks the view
 * model to refilter; each button carries its OperatorNetwork in its tag.
 */
package app.coverage3

import android.widget.RadioButton
import android.widget.RadioGroup
import app.coverage.CoverageMapFilterSettings
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

class OperatorRadioListener(
    private val filterSettings: CoverageMapFilterSettings,
    private val fragment: CoverageFragment
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, id: Int) {
        // -1 means the selection was cleared, so nothing is changed.
        if (id == -1) return
        val operator = group.findViewById<RadioButton>(id).tag as OperatorNetwork?

        if (operator != null) {
            filterSettings.selectedNetworkId = operator.networkId
            fragment.viewModel.updateNetworkFilter()
        }
    }
}
