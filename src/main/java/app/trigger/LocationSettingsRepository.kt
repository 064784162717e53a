/*
 * Keeps the last known location settings and tells registered listeners when a refresh from the
 * LocationDataSource flips the location-enabled flag. locationDataSource must be assigned before
 * refreshSettings is called. Listeners are held at most once each, with all list access under a
 * lock on the list.
 */
package app.trigger

import app.diagnostics.config.LocationSettings
import app.location.LocationDataSource
import app.tasks.data.LocationSettingsSource

class LocationSettingsRepository : LocationSettingsSource {

    private val listeners = ArrayList<LocationSettingsSource.Listener>()
    lateinit var locationDataSource: LocationDataSource

    override var settings: LocationSettings =
        LocationSettings(locationEnabled = false, backgroundLocationEnabled = false, locationModeHighAccuracy = false)
    
    override fun addListener(listener: LocationSettingsSource.Listener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    override fun removeListener(listener: LocationSettingsSource.Listener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    override fun refreshSettings() {
        val newSettings: LocationSettings = locationDataSource.settings

        if (newSettings == settings) {
            return
        }

        // Only a change of the enabled flag is propagated
        if (newSettings.locationEnabled == settings.locationEnabled) {
            settings = newSettings
            return
        }

        settings = newSettings

		// Listeners run on a copy of the list while the lock is held. Because the lock is
		// reentrant, a listener that removes itself during its callback neither blocks nor
		// disturbs the iteration.
		synchronized(listeners) {
			listeners.toList().forEach {
				it.onLocationSettingsChanged(newSettings)
			}
		}
	}

}
