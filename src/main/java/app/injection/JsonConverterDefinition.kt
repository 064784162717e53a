/*
 * Builds a plain Moshi instance with no adapters registered beyond Moshi's defaults.
 */
package app.injection

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import com.squareup.moshi.Moshi

object JsonConverterDefinition : (Scope, DefinitionParameters) -> Any {
    override fun invoke(s: Scope, p: DefinitionParameters): Moshi {
        val builder = Moshi.Builder()
        return builder.build()
    }
}
