/*
 * Supplies the GoogleTileProvider to a caller that holds this as a function: each invoke asks the
 * Koin container reached from the component for that type, by class alone.
 */
package app.coverage3

import android.content.ComponentCallbacks
import app.di.GoogleTileProvider
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class CoverageInjector(
    private val scope: ComponentCallbacks,
    qualifier: Qualifier?,
    parameters: (() -> DefinitionParameters)?
) : () -> GoogleTileProvider {

    override fun invoke(): GoogleTileProvider {
        val scopeHolder = scope.getKoin()
        return scopeHolder.get<GoogleTileProvider>(GoogleTileProvider::class, null, null)
    }
}
