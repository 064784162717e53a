package app.coverage3

import android.content.ComponentCallbacks
import config.FirebaseConfig
import injection.ContainerLookup
import qualifiers.Listener
import scopes.ScopeRegistry

/**
 * Lazily resolves FirebaseConfig from the root scope of the container found for scope; qualifier
 * and parameters are not used.
 */
class ConfigInjector(
    private val scope: ComponentCallbacks,
    qualifier: Listener?,
    parameters: (() -> Any?)?
) : () -> Any? {

    override fun invoke(): Any? {
        val scopeHolder = ContainerLookup.containerFor(scope)
        val koinInstance = scopeHolder.scopeRegistry
        val registry = koinInstance as ScopeRegistry
        val rootScope = registry.rootScope()
        return rootScope.get<FirebaseConfig>(FirebaseConfig::class, null, null)
    }
}
