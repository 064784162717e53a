package app.injection

import android.content.Context
import di.ParametersHolder
import di.Scope
import network.ConnectivityProvider
import network.NetworkMonitor
import permissions.PermissionChecker2
import preferences.AppPreferences
import util.application

object NetworkMonitorDefinition : (Scope, ParametersHolder) -> Any {
    override fun invoke(
        s: Scope,
        p: ParametersHolder
    ): NetworkMonitor {
        // The ConnectivityProvider is built here from the scope's Context and is not shared. The
        // preferences and permission checker are the registered singletons.
        return NetworkMonitor(
            s.application(),
            s.get<AppPreferences>(),
            ConnectivityProvider(s.get<Context>()),
            s.get<PermissionChecker2>()
        )
    }
}
