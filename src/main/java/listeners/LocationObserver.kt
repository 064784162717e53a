package listeners

import android.location.Location
import app.location.FusedLocationSource
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Hands the last known location to the source's listener.
 */
class LocationObserver(private val source: FusedLocationSource) : OnSuccessListener<Location?> {
    override fun onSuccess(location: Location?) {
        source.listener?.onNewLocation(location)
    }
}
