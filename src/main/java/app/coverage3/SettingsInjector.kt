/*
 * Supplies PermissionChecker2 to a caller that holds this as a function: each invoke fetches it
 * from the Koin container reached from the given component, by class alone.
 */
package app.coverage3

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import permissions.PermissionChecker2
import org.koin.core.qualifier.Qualifier

class SettingsInjector(
    private val scope: ComponentCallbacks,
    qualifier: Qualifier?,
    parameters: (() -> DefinitionParameters)?
) : () -> PermissionChecker2 {

    override fun invoke(): PermissionChecker2 {
        val scopeHolder = scope.getKoin()
        return scopeHolder.get<PermissionChecker2>(PermissionChecker2::class, null, null)
    }
}
