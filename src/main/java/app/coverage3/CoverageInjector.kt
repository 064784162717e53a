package app.coverage3

import android.content.ComponentCallbacks
import app.di.GoogleTileProvider
import org.koin.android.ext.android.getKoin
import org.koin.core.component.KoinApiExtension
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Lazily resolves GoogleTileProvider from the root scope of the container found for scope;
 * qualifier and parameters are not used.
 */
@OptIn(KoinApiExtension::class)
class CoverageInjector(
    private val scope: ComponentCallbacks,
    qualifier: Qualifier?,
    parameters: (() -> DefinitionParameters)?
) : () -> GoogleTileProvider {

    override fun invoke(): GoogleTileProvider {
        val scopeHolder = scope.getKoin()
        val koinInstance = scopeHolder.scopeRegistry
        val registry = koinInstance
        val rootScope = registry.rootScope
        return rootScope.get<GoogleTileProvider>(GoogleTileProvider::class, null, null)
    }
}
