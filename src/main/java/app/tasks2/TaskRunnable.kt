package app.tasks2

import app.ui.map.MapFragment
import model.SpeedTestResult

/**
 * Opens the info window of the first result's marker once the markers are on the map.
 */
class TaskRunnable(private val result: SpeedTestResult, private val fragment: MapFragment) : Runnable {
    override fun run() {
        fragment.mapState.markers[result.id]?.showInfoWindow()
    }
}
