package app.diagnostics.config

data class LocationSettings(
    val locationEnabled: Boolean,
    val backgroundLocationEnabled: Boolean,
    val locationModeHighAccuracy: Boolean
)
