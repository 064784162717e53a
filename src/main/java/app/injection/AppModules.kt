/*
 * Declares the app's Koin module: invoking ModuleRegistrations with a Module adds one root-scope
 * BeanDefinition per type, each pairing a type with a definition object that builds the instance
 * from a Scope. Most entries are Kind.Single, so Koin builds them once and then reuses them.
 * Definitions call Scope.get for their dependencies only when they run, so the order of
 * registration does not set the order of construction. The file-wide Suppress lets this code call
 * Koin members that are not visible outside the library, such as addDefinition and makeOptions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.injection

import app.db.CacheRowStore
import app.location.LocationRepository
import app.performance.PerformanceConfigLoader
import com.google.android.gms.location.FusedLocationProviderClient
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import network.NetworkMonitor
import permissions.DeviceSdk
import permissions.PermissionChecker2
import preferences.AppPreferences
import speedtest2.SpeedTestRepository
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.module.Module
import org.koin.core.module.addDefinition
import org.koin.dsl.module

/**
 * Holds the registration function and the module built from it.
 */
object AppModules {

    /** Registers the app's singletons and its location factory. */
    object ModuleRegistrations : (Module) -> Unit {
        /**
         * Each type is registered with no qualifier and with override off, so a second definition
         * of the same type in this set is rejected rather than replacing the first.
         */
        override fun invoke(
            m: Module
        ) {
            // DeviceSdk needs nothing from the scope, and the PermissionChecker2 definition reads
            // it back from the scope.
            m.definitions.addDefinition(
                BeanDefinition(
                    m.rootScope,
                    DeviceSdk::class, null,
                    RangeDefinition,
                    Kind.Single, listOf(), m.makeOptions(false, false)
                )
            )

            // The instance comes from AppPreferences' own accessor; NetworkMonitor resolves it
            // from the scope.
            m.definitions.addDefinition(
                BeanDefinition(
                    m.rootScope,
                    AppPreferences::class, null,
                    UtilsDefinition,
                    Kind.Single, listOf(), m.makeOptions(false, false)
                )
            )

            // Both NetworkMonitor and the LocationRepository factory resolve this type, so they
            // share one instance.
            m.definitions.addDefinition(
                BeanDefinition(
                    m.rootScope,
                    PermissionChecker2::class, null,
                    RepositoryDefinition,
                    Kind.Single, listOf(), m.makeOptions(false, false)
                )
            )

            // LocationSource is the only Factory here. Each lookup builds a new
            // FusedLocationSource with its own location client.
            m.definitions.addDefinition(
                BeanDefinition(
                    m.rootScope,
                    LocationRepository::class, null,
                    ViewModelFactoryDefinition,
                    Kind.Factory, listOf(), m.makeOptions(false, false)
                )
            )

            // Built from the Android application, so Koin must be started with an Android context.
            m.definitions.addDefinition(
                BeanDefinition(
                    m.rootScope,
                    PerformanceConfigLoader::class, null,
                    HttpClientWrapperDefinition,
                    Kind.Single, listOf(), m.makeOptions(false, false)
                )
            )

            // Created on first lookup, which in turn resolves AppPreferences, PermissionChecker2
            // and Context.
            m.definitions.addDefinition(
                BeanDefinition(
                    m.rootScope,
                    NetworkMonitor::class, null,
                    NetworkMonitorDefinition,
                    Kind.Single, listOf(), m.makeOptions(false, false)
                )
            )

            // One Moshi instance is shared by everyone who resolves it.
            m.definitions.addDefinition(
                BeanDefinition(
                    m.rootScope,
                    Moshi::class, null,
                    JsonConverterDefinition,
                    Kind.Single, listOf(), m.makeOptions(false, false)
                )
            )

            // A single client, so its cache and connection pool serve every caller.
            m.definitions.addDefinition(
                BeanDefinition(
                    m.rootScope,
                    OkHttpClient::class, null,
                    HttpClientDefinition,
                    Kind.Single, listOf(), m.makeOptions(false, false)
                )
            )

            // Built once from the application object.
            m.definitions.addDefinition(
                BeanDefinition(
                    m.rootScope,
                    FusedLocationProviderClient::class, null,
                    LocationClientDefinition,
                    Kind.Single, listOf(), m.makeOptions(false, false)
                )
            )

            // The speed test database's DAO; SpeedTestRepository resolves it.
            m.definitions.addDefinition(
                BeanDefinition(
                    m.rootScope,
                    CacheRowStore::class, null,
                    SpeedTestDaoDefinition,
                    Kind.Single, listOf(), m.makeOptions(false, false)
                )
            )

            // Wraps the CacheRowStore single, so the repository and any other caller share the
            // same store instance.
            m.definitions.addDefinition(
                BeanDefinition(
                    m.rootScope,
                    SpeedTestRepository::class, null,
                    RemoteServiceDefinition,
                    Kind.Single, listOf(), m.makeOptions(false, false)
                )
            )
        }
    }

    /**
     * The module only stores ModuleRegistrations; the registrations run when it is invoked with a
     * Module.
     */
    val module = module(
        false,
        false,
        ModuleRegistrations
    )
}
