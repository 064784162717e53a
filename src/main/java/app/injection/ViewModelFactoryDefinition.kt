package app.injection

import app.location.FusedLocationSource
import app.location.LocationSource
import client.ApiClientAdapter
import di.ParametersHolder
import di.Scope
import permissions.PermissionChecker2
import util.context

object ViewModelFactoryDefinition : (Scope, ParametersHolder) -> Any {
    override fun invoke(
        s: Scope,
        p: ParametersHolder
    ): LocationSource {
        // Each call builds a new ApiClientAdapter around the scope's context. PermissionChecker2
        // comes from the scope.
        return FusedLocationSource(
            ApiClientAdapter(
                s.context()
            ),
            s.get<PermissionChecker2>()
        )
    }
}
