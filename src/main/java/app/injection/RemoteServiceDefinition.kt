package app.injection

import app.db.SpeedTestDao
import di.ParametersHolder
import di.Scope
import speedtest2.SpeedTestRepository

object RemoteServiceDefinition : (Scope, ParametersHolder) -> Any {
    override fun invoke(
        s: Scope,
        p: ParametersHolder
    ): SpeedTestRepository {

        // SpeedTestDao must be registered in the same scope, or this lookup cannot resolve.
        val speedTestDao = s.get<SpeedTestDao>()

        return SpeedTestRepository(speedTestDao)
    }
}
