package app.injection

import app.db.SpeedTestDao
import di.ParametersHolder
import di.Scope
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import util.context

object SpeedTestDaoDefinition : (Scope, ParametersHolder) -> Any {
    override fun invoke(
        s: Scope,
        p: ParametersHolder
    ): SpeedTestDao {
        val context = s.context()

        // The DAO comes from the database singleton returned by getInstance, so repeated lookups
        // share one database.
        return SpeedTestDatabase
            .getInstance(context)
            .speedTestDao
    }
}
