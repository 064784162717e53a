package app.tasks.data

import app.diagnostics.config.LocationSettings

interface LocationSettingsSource {
    var settings: LocationSettings

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    fun refreshSettings()

    interface Listener {
        fun onLocationSettingsChanged(settings: LocationSettings)
    }
}
