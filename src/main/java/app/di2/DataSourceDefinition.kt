/*
 * Builds the GoogleMapManager from the Android context held by the Koin scope. AppModules
 * registers it with single, so Koin creates it once and then reuses it.
 */
package app.di2

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import data.GoogleMapManager

internal object DataSourceDefinition :
    Function2<Scope, DefinitionParameters, GoogleMapManager>
{

    override fun invoke(
        scope: Scope,
        parameterList: DefinitionParameters
    ): GoogleMapManager {

        return GoogleMapManager(
            scope.androidContext()
        )
    }
}
