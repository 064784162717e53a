package app.injection

import client.LocationClient
import com.google.android.gms.location.LocationServices
import di.ParametersHolder
import di.Scope
import util.application

object LocationClientDefinition : (Scope, ParametersHolder) -> Any {
    override fun invoke(
        s: Scope,
        p: ParametersHolder
    ): LocationClient {
        val application = s.application()
        val api = LocationServices.API
        // Only the application is passed in, so the client lives as long as the app.
        return LocationClient(
            application
        )
    }
}
