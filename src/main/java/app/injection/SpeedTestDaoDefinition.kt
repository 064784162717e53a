/*
 * Returns the DAO of the app's speed test database as the CacheRowStore. The database comes from
 * SpeedTestDatabase.getInstance with the Android context, and speedTestDao then takes the DAO from
 * it.
 */
package app.injection

import app.db.CacheRowStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.koin.android.ext.koin.androidContext

object SpeedTestDaoDefinition : (Scope, DefinitionParameters) -> Any {
    override fun invoke(
        s: Scope,
        p: DefinitionParameters
    ): CacheRowStore {
        val context = s.androidContext()

        return SpeedTestDatabase
            .getInstance(context)
            .speedTestDao()
    }
}
