package app.di2

import app.map.MapAndStatsViewModel
import data.GoogleMapManager
import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.module.Module
import org.koin.core.module.addDefinition
import org.koin.dsl.module

object AppModules {

    val module: Module = module {
        this.run {
            val singleOptions = makeOptions(false, false)
            // GoogleMapManager is a Single definition, so the root scope reuses one instance after
            // the first resolution.
            addDefinition(definitions, BeanDefinition(rootScope, GoogleMapManager::class, null, DataSourceDefinition, Kind.Single, emptyList(), singleOptions))
            val factoryOptions = makeOptions(false, false)
            // The view model is a Factory definition, so every resolution builds a fresh
            // MapAndStatsViewModel.
            val viewModelDefinition = BeanDefinition(rootScope, MapAndStatsViewModel::class, null, ViewModelDefinition, Kind.Factory, emptyList(), factoryOptions)
            addDefinition(definitions, viewModelDefinition)
            // Marks the definition as a view model, so Koin's view model factory can build it.
            viewModelDefinition.setIsViewModel()
        }
    }
}
