/*
 * Supplies FirebaseConfig to a caller that holds this as a function: each invoke looks it up by
 * class alone in the Koin container reached from the given component.
 */
package app.coverage3

import android.content.ComponentCallbacks
import remoteconfig.FirebaseConfig
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class ConfigInjector(
    private val scope: ComponentCallbacks,
    qualifier: Qualifier?,
    parameters: (() -> DefinitionParameters)?
) : () -> FirebaseConfig {

    override fun invoke(): FirebaseConfig {
        val scopeHolder = scope.getKoin()
        return scopeHolder.get<FirebaseConfig>(FirebaseConfig::class, null, null)
    }
}
