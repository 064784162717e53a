package app.injection

import di.ParametersHolder
import di.Scope
import json.JsonConverter

object JsonConverterDefinition : (Scope, ParametersHolder) -> Any {
    override fun invoke(s: Scope, p: ParametersHolder): JsonConverter {
        // The builder is used with its defaults; nothing is set on it before the converter is
        // built.
        val builder = JsonConverter.Builder()
        return JsonConverter(builder)
    }
}
