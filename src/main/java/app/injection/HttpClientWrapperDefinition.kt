/*
 * Koin definition that builds PerformanceConfigLoader from the Android application object; it uses
 * neither the definition parameters nor any other registration.
 */
package app.injection

import app.performance.PerformanceConfigLoader
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidApplication

object HttpClientWrapperDefinition : (Scope, DefinitionParameters) -> Any {
    override fun invoke(
        s: Scope,
        p: DefinitionParameters
    ): PerformanceConfigLoader {
        return PerformanceConfigLoader(
            s.androidApplication()
        )
    }
}
