/*
 * Builds SpeedTestRepository around the CacheRowStore resolved from the scope; if that store has
 * not been created yet, its definition runs first.
 */
package app.injection

import app.db.CacheRowStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import speedtest2.SpeedTestRepository

object RemoteServiceDefinition : (Scope, DefinitionParameters) -> Any {
    override fun invoke(
        s: Scope,
        p: DefinitionParameters
    ): SpeedTestRepository {

        val speedTestDao = s.get<CacheRowStore>()

        return SpeedTestRepository(speedTestDao)
    }
}
