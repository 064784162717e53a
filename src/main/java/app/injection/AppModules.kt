package app.injection

import app.db.SpeedTestDao
import app.location.LocationSource
import app.performance.PerformanceConfigLoader
import client.LocationClient
import core.SessionConfig
import di.BeanDefinition
import di.DefinitionKind
import http.HttpClient
import json.JsonConverter
import network.NetworkMonitor
import permissions.DeviceSdk
import permissions.PermissionChecker2
import preferences.AppPreferences
import speedtest2.SpeedTestRepository
import util.createModule
import util.register

object AppModules {

    /** Registers the app's singletons and its location factory. */
    object ModuleRegistrations : (SessionConfig) -> Unit {
        override fun invoke(
            m: SessionConfig
        ) {
            // Single definitions are built once per scope on first lookup, and that instance is
            // reused afterwards.
            register(
                m.tokens,
                BeanDefinition(
                    m.scopeQualifier,
                    DeviceSdk::class, null,
                    RangeDefinition,
                    DefinitionKind.Single, listOf(), m.getOptions(false, false)
                )
            )

            register(
                m.tokens,
                BeanDefinition(
                    m.scopeQualifier,
                    AppPreferences::class, null,
                    UtilsDefinition,
                    DefinitionKind.Single, listOf(), m.getOptions(false, false)
                )
            )

            // PermissionChecker2 is shared by the location source and the network monitor, so it
            // must stay registered here.
            register(
                m.tokens,
                BeanDefinition(
                    m.scopeQualifier,
                    PermissionChecker2::class, null,
                    RepositoryDefinition,
                    DefinitionKind.Single, listOf(), m.getOptions(false, false)
                )
            )

            // LocationSource is the only Factory here. Each lookup builds a new
            // FusedLocationSource with its own ApiClientAdapter.
            register(
                m.tokens,
                BeanDefinition(
                    m.scopeQualifier,
                    LocationSource::class, null,
                    ViewModelFactoryDefinition,
                    DefinitionKind.Factory, listOf(), m.getOptions(false, false)
                )
            )

            register(
                m.tokens,
                BeanDefinition(
                    m.scopeQualifier,
                    PerformanceConfigLoader::class, null,
                    HttpClientWrapperDefinition,
                    DefinitionKind.Single, listOf(), m.getOptions(false, false)
                )
            )

            // NetworkMonitor looks up AppPreferences, PermissionChecker2 and Context from the
            // scope. The first two are registered in this block.
            register(
                m.tokens,
                BeanDefinition(
                    m.scopeQualifier,
                    NetworkMonitor::class, null,
                    NetworkMonitorDefinition,
                    DefinitionKind.Single, listOf(), m.getOptions(false, false)
                )
            )

            register(
                m.tokens,
                BeanDefinition(
                    m.scopeQualifier,
                    JsonConverter::class, null,
                    JsonConverterDefinition,
                    DefinitionKind.Single, listOf(), m.getOptions(false, false)
                )
            )

            register(
                m.tokens,
                BeanDefinition(
                    m.scopeQualifier,
                    HttpClient::class, null,
                    HttpClientDefinition,
                    DefinitionKind.Single, listOf(), m.getOptions(false, false)
                )
            )

            register(
                m.tokens,
                BeanDefinition(
                    m.scopeQualifier,
                    LocationClient::class, null,
                    LocationClientDefinition,
                    DefinitionKind.Single, listOf(), m.getOptions(false, false)
                )
            )

            // SpeedTestRepository looks up this DAO, so removing it breaks the repository lookup.
            register(
                m.tokens,
                BeanDefinition(
                    m.scopeQualifier,
                    SpeedTestDao::class, null,
                    SpeedTestDaoDefinition,
                    DefinitionKind.Single, listOf(), m.getOptions(false, false)
                )
            )

            register(
                m.tokens,
                BeanDefinition(
                    m.scopeQualifier,
                    SpeedTestRepository::class, null,
                    RemoteServiceDefinition,
                    DefinitionKind.Single, listOf(), m.getOptions(false, false)
                )
            )
        }
    }

    /**
     * The module only stores ModuleRegistrations; the registrations run when it is invoked with a
     * SessionConfig.
     */
    val module = createModule(
        false,
        false,
        ModuleRegistrations
    )
}
