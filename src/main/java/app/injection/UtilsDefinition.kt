package app.injection

import di.ParametersHolder
import di.Scope
import preferences.AppPreferences

object UtilsDefinition : (Scope, ParametersHolder) -> Any {
    override fun invoke(
        s: Scope,
        p: ParametersHolder
    ): AppPreferences {
        // Reuses the shared preferences instance instead of creating a new one.
        return AppPreferences.preferences()
    }
}
