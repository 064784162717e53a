package app.coverage3

import android.content.ComponentCallbacks
import injection.ContainerLookup
import permissions.PermissionChecker2
import qualifiers.Listener
import scopes.ScopeRegistry

/**
 * Lazily resolves PermissionChecker2 from the root scope of the container found for scope;
 * qualifier and parameters are not used.
 */
class SettingsInjector(
    private val scope: ComponentCallbacks,
    qualifier: Listener?,
    parameters: (() -> Any?)?
) : () -> Any? {

    override fun invoke(): Any? {
        val scopeHolder = ContainerLookup.containerFor(scope)
        val koinInstance = scopeHolder.scopeRegistry
        val registry = koinInstance as ScopeRegistry
        val rootScope = registry.rootScope()
        return rootScope.get<PermissionChecker2>(PermissionChecker2::class, null, null)
    }
}
