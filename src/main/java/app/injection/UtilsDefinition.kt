/*
 * Hands Koin the object returned by AppPreferences.preferences() instead of constructing one, so
 * the registration holds that accessor's result.
 */
package app.injection

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import preferences.AppPreferences

object UtilsDefinition : (Scope, DefinitionParameters) -> Any {
    override fun invoke(
        s: Scope,
        p: DefinitionParameters
    ): AppPreferences {
        return AppPreferences.preferences()
    }
}
