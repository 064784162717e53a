/*
 * The set of UI actions the coverage map can emit: seven argument-free singleton commands plus
 * ShowNetworkFilter, which carries the filter settings and operator list the filter needs.
 */
package coveragemap

import app.coverage.CoverageMapFilterSettings
import app.lifecycle.CoverageMapEvent as UiAction
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

sealed class CoverageMapAction : UiAction {
    object Dismiss : CoverageMapAction()
    object Back : CoverageMapAction()
    object Retry : CoverageMapAction()
    object Load : CoverageMapAction()
    object Close : CoverageMapAction()
    object Refresh : CoverageMapAction()
    object Hide : CoverageMapAction()
    data class ShowNetworkFilter(
        val filterSettings: CoverageMapFilterSettings,
        val operatorList: ArrayList<OperatorNetwork>
    ) : CoverageMapAction()
}
