package app.location

/**
 * A source of device locations that reports to one listener.
 */
interface LocationRepository {
    fun setListener(listener: LocationListener?)
    fun requestUpdates()
    fun requestLastLocation()
    fun release()
}
