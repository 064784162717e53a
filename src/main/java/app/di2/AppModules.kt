package app.di2

import app.map.MapAndStatsViewModel
import core.SessionConfig
import data.GoogleMapManager
import definition.BeanDefinition
import definition.DefinitionKind
import util.ModuleFactory
import util.ModuleRegistry
import util.TelephonyUtils

object AppModules {

    val module: SessionConfig = ModuleFactory.create {
        TelephonyUtils.run {
            val singleOptions = makeOptions(false, false)
            // GoogleMapManager is a Single definition, so the root scope reuses one instance after
            // the first resolution.
            ModuleRegistry.register(tokens, BeanDefinition(rootScope, GoogleMapManager::class, null, DataSourceDefinition, DefinitionKind.Single, emptyList(), singleOptions))
            val factoryOptions = makeOptions(false, false)
            // The view model is a Factory definition, so every resolution builds a fresh
            // MapAndStatsViewModel.
            val viewModelDefinition = BeanDefinition(rootScope, MapAndStatsViewModel::class, null, ViewModelDefinition, DefinitionKind.Factory, emptyList(), factoryOptions)
            ModuleRegistry.register(tokens, viewModelDefinition)
            // The view model definition is registered twice, once in the registry and once through
            // this call.
            register(viewModelDefinition)
        }
    }
}
