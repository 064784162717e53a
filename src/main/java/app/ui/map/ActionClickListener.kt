/*
 * Handles a click on a map screen action button, using an integer code to choose between reloading
 * the map and opening this app's system settings page.
 */
package app.ui.map

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.map.MapState

class ActionClickListener(
    private val mapFragment: MapFragment,
    private val function: Int
): View.OnClickListener {

    override fun onClick(v: View?) {
        // Any code other than 0 takes the settings branch, so only 0 reloads.
        when (function) {
            // Resets the map state and reloads its data
            0 -> {
                val viewModel = mapFragment.viewModel
                // The state is reset first, then set to Loading with the previous lastResults,
                // before loadResults(true) fetches again.
                viewModel.resetState()
                viewModel.updateState(MapState.Loading(viewModel.lastResults))
                viewModel.loadResults(true)
            }
            // Opens the system settings page of this app
            else -> {
                // The cast throws if the fragment has no activity attached.
                val activity = mapFragment.activity as Activity
                val intent = Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.fromParts("package", activity.packageName, null)
                )
                // NEW_TASK starts the settings screen in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
        }
    }

}
