package app.di2

import parameter.ParametersHolder
import scope.Scope
import data.GoogleMapManager
import util.AndroidContextHolder

/**
 * Builds the single GoogleMapManager for the root scope; the parameters holder is never read.
 */
internal object DataSourceDefinition :
    Function2<Scope, ParametersHolder, GoogleMapManager>
{

    override fun invoke(
        scope: Scope,
        parameterList: ParametersHolder
    ): GoogleMapManager {

        return GoogleMapManager(
            AndroidContextHolder.context(scope)
        )
    }
}
