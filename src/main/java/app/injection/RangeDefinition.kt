/*
 * Creates a DeviceSdk with no arguments; Koin keeps this one instance for every later lookup.
 */
package app.injection

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import permissions.DeviceSdk

object RangeDefinition : (Scope, DefinitionParameters) -> Any {
    override fun invoke(
        s: Scope,
        p: DefinitionParameters
    ): DeviceSdk {
        return DeviceSdk()
    }
}
