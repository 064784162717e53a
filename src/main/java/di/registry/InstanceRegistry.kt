/*
 * Keeps, for one Koin container, a map from tags built from type and qualifier to instance
 * factories. register picks a single or factory instance factory by definition kind and stores
 * that one factory under the primary type's tag and under each secondary type's tag. A duplicate
 * primary tag fails unless override is set.
 */
package di.registry

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind as DefinitionKind
import org.koin.core.Koin
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.InstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import app.platform.PlatformUtils
import org.koin.core.scope.Scope

class InstanceRegistry(private val _koin: Koin, val _scope: Scope) {
    private val instances: HashMap<String, InstanceFactory<*>> = hashMapOf()

    fun register(definition: BeanDefinition<*>, override: Boolean = false) {
        // Override applies if either the definition options or the caller request it.
        val override = definition.options.override || override

        val factory: InstanceFactory<*> = when (definition.kind) {
            DefinitionKind.Single -> SingleInstanceFactory(_koin, definition)
            DefinitionKind.Factory -> FactoryInstanceFactory(_koin, definition)
        }
        saveInstance(PlatformUtils.buildTag(definition.primaryType, definition.qualifier), factory, override)

        // Without override, a secondary tag that is already taken keeps its old factory silently,
        // unlike the primary tag, which fails.
        definition.secondaryTypes.forEach { clazz ->
            if (override) {
                saveInstance(PlatformUtils.buildTag(clazz, definition.qualifier), factory, override)
            } else {
                val tag = PlatformUtils.buildTag(clazz, definition.qualifier)
                if (!instances.containsKey(tag)) {
                    instances[tag] = factory
                }
            }
        }
    }

    private fun saveInstance(index: String, factory: InstanceFactory<*>, override: Boolean) {
        // error throws IllegalStateException before the map is written, so the existing entry
        // stays.
        if (instances.containsKey(index) && !override) {
            error("InstanceRegistry already contains index '$index'")
        }
        instances[index] = factory
    }
}
