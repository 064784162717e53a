package app.injection

import di.ParametersHolder
import di.Scope
import permissions.DeviceSdk

object RangeDefinition : (Scope, ParametersHolder) -> Any {
    override fun invoke(
        s: Scope,
        p: ParametersHolder
    ): DeviceSdk {
        // Holds no state of its own, so one shared instance is enough.
        return DeviceSdk()
    }
}
