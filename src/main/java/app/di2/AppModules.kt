package app.di2

import app.map.MapAndStatsViewModel
import data.GoogleMapManager
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

object AppModules {

    val module: Module = module {
        this.run {
            // GoogleMapManager is a Single definition, so the root scope reuses one instance after
            // the first resolution.
            single(definition = DataSourceDefinition)
            // The view model is a Factory definition marked as a view model, so every resolution
            // builds a fresh MapAndStatsViewModel.
            viewModel(definition = ViewModelDefinition)
        }
    }
}
