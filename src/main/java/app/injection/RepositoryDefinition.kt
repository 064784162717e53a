package app.injection

import di.ParametersHolder
import di.Scope
import permissions.DeviceSdk
import permissions.PermissionChecker
import util.context

object RepositoryDefinition : (Scope, ParametersHolder) -> Any {
    override fun invoke(
        s: Scope,
        p: ParametersHolder
    ): PermissionChecker {
        // DeviceSdk is resolved from the scope, so it shares the single registered instance.
        return PermissionChecker(s.context(), s.get<DeviceSdk>())
    }
}
