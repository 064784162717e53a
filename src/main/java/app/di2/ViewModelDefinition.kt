/*
 * Builds a MapAndStatsViewModel by resolving its five dependencies from the Koin scope, in the
 * order its constructor takes them. AppModules registers this through viewModel, so every
 * resolution runs invoke again and yields a new instance. Resolution throws if any of the five
 * types has no definition.
 */
package app.di2

import app.map.MapAndStatsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import app.location.LocationRepository
import netstate.LocationStateLiveData
import permissions.PermissionChecker2
import speedtest2.SpeedTestRepository
import preferences.AppPreferences

internal object ViewModelDefinition : Function2<Scope, DefinitionParameters, MapAndStatsViewModel> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): MapAndStatsViewModel {

        return MapAndStatsViewModel(
            p1.get<PermissionChecker2>(),
            p1.get<LocationRepository>(),
            p1.get<LocationStateLiveData>(),
            p1.get<AppPreferences>(),
            p1.get<SpeedTestRepository>()
        )
    }
}
