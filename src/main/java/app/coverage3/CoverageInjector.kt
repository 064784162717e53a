package app.coverage3

import android.content.ComponentCallbacks
import app.di.GoogleTileProvider
import injection.ContainerLookup
import qualifiers.Listener
import scopes.ScopeRegistry

/**
 * Lazily resolves GoogleTileProvider from the root scope of the container found for scope;
 * qualifier and parameters are not used.
 */
class CoverageInjector(
    private val scope: ComponentCallbacks,
    qualifier: Listener?,
    parameters: (() -> Any?)?
) : () -> Any? {

    override fun invoke(): Any? {
        val scopeHolder = ContainerLookup.containerFor(scope)
        val koinInstance = scopeHolder.scopeRegistry
        val registry = koinInstance as ScopeRegistry
        val rootScope = registry.rootScope()
        return rootScope.get<GoogleTileProvider>(GoogleTileProvider::class, null, null)
    }
}
