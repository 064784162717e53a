package app.location

import android.location.Location

interface LocationListener {
    fun onNewLocation(location: Location?)
    fun onLocationError(error: String)
}
