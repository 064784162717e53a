/*
 * Builds a PermissionChecker from the Android context and the DeviceSdk single; AppModules
 * registers this definition under the PermissionChecker2 type.
 */
package app.injection

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import permissions.DeviceSdk
import permissions.PermissionChecker
import org.koin.android.ext.koin.androidContext

object RepositoryDefinition : (Scope, DefinitionParameters) -> Any {
    override fun invoke(
        s: Scope,
        p: DefinitionParameters
    ): PermissionChecker {
        return PermissionChecker(s.androidContext(), s.get<DeviceSdk>())
    }
}
