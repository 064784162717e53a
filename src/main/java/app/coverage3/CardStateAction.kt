/*
 * Applies the location-disabled card's state for a result where all location permissions are
 * granted: the card is hidden when location is on, otherwise the fragment's shared routine shows
 * it.
 */
package app.coverage3

import android.view.View
import coveragemap.LocationPermissionState

class CardStateAction(
    private val state: LocationPermissionState,
    private val fragment: CoverageFragment
) : () -> Unit {
    override fun invoke() {
        // The state must be AllLocationPermissionsGranted; any other subtype makes this cast throw
        // ClassCastException.
        val locationState = state as LocationPermissionState.AllLocationPermissionsGranted
        val isEnabled = locationState.isLocationEnabled
        if (isEnabled) {
            val locationDisabledCardBinding = fragment.binding!!.layoutLocationDisabled
            val cardRoot = locationDisabledCardBinding.root
            val cardView = cardRoot as androidx.cardview.widget.CardView
            cardView.visibility = View.GONE
        } else {
            CoverageFragment.showLocationDisabledCard(fragment)
        }
    }
}
