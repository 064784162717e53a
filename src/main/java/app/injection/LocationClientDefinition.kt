/*
 * Builds the Google Play services fused location client from the Android application taken from
 * the scope; because AppModules registers it as a single, this runs only once.
 */
package app.injection

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidApplication

object LocationClientDefinition : (Scope, DefinitionParameters) -> Any {
    override fun invoke(
        s: Scope,
        p: DefinitionParameters
    ): FusedLocationProviderClient {
        val application = s.androidApplication()
        return LocationServices.getFusedLocationProviderClient(
            application
        )
    }
}
