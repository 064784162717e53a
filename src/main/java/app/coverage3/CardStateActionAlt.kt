/*
 * Applies the same location-disabled card logic when background location permission is missing:
 * location on hides the card, and location off shows it through the fragment.
 */
package app.coverage3

import android.view.View
import androidx.cardview.widget.CardView
import coveragemap.LocationPermissionState

class CardStateActionAlt(
    private val state: LocationPermissionState,
    private val fragment: CoverageFragment
) : () -> Unit {
    override fun invoke() {
        // Only BackgroundLocationPermissionNotGranted is accepted here; another state subtype
        // makes this cast throw ClassCastException.
        val bgState = state as LocationPermissionState.BackgroundLocationPermissionNotGranted
        val hasLocation = bgState.isLocationEnabled
        if (hasLocation) {
            val locationDisabledCardBinding = fragment.binding!!.layoutLocationDisabled
            val cardRoot = locationDisabledCardBinding.root
            val cardView = cardRoot as CardView
            cardView.visibility = View.GONE
        } else {
            CoverageFragment.showLocationDisabledCard(fragment)
        }
    }
}
