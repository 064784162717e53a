/*
 * Assembles NetworkMonitor from the application object, the AppPreferences and PermissionChecker2
 * singles, and a new ConnectivityProvider wrapping the scope's Context. Resolving Context needs a
 * Context definition in the scope, which Koin's Android start supplies.
 */
package app.injection

import android.content.Context
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import network.ConnectivityProvider
import network.NetworkMonitor
import permissions.PermissionChecker2
import preferences.AppPreferences
import org.koin.android.ext.koin.androidApplication

object NetworkMonitorDefinition : (Scope, DefinitionParameters) -> Any {
    override fun invoke(
        s: Scope,
        p: DefinitionParameters
    ): NetworkMonitor {
        return NetworkMonitor(
            s.androidApplication(),
            s.get<AppPreferences>(),
            ConnectivityProvider(s.get<Context>()),
            s.get<PermissionChecker2>()
        )
    }
}
