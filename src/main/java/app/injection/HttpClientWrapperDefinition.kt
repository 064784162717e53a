package app.injection

import app.performance.PerformanceConfigLoader
import di.ParametersHolder
import di.Scope
import util.application

object HttpClientWrapperDefinition : (Scope, ParametersHolder) -> Any {
    override fun invoke(
        s: Scope,
        p: ParametersHolder
    ): PerformanceConfigLoader {
        // Takes the application rather than a narrower context, so it lives as long as the app.
        return PerformanceConfigLoader(
            s.application()
        )
    }
}
