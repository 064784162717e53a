/*
 * Builds the LocationRepository as a FusedLocationSource. It pairs a fused location client made
 * here from the Android context with the PermissionChecker2 single resolved from the scope, which
 * every instance shares.
 */
package app.injection

import app.location.FusedLocationSource
import app.location.LocationRepository
import com.google.android.gms.location.LocationServices
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import permissions.PermissionChecker2
import org.koin.android.ext.koin.androidContext

object ViewModelFactoryDefinition : (Scope, DefinitionParameters) -> Any {
    override fun invoke(
        s: Scope,
        p: DefinitionParameters
    ): LocationRepository {
        return FusedLocationSource(
            LocationServices.getFusedLocationProviderClient(
                s.androidContext()
            ),
            s.get<PermissionChecker2>()
        )
    }
}
