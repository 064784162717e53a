/*
 * Registers the coverage map's dependencies as one Koin module. Tile downloading is built as a
 * chain: the URL builder feeds TileUrlProvider, TileDataRepository sits on top of it, and
 * GoogleTileProvider sits on top of that. Each single is created once, on its first resolution, so
 * the server URL is read only when TileUrlBuilder and NetworkProvider are first built.
 * CoverageMapPresenter is a view model that pulls all of these singles together.
 */
package app.di

import android.os.Build
import android.content.Context
import android.preference.PreferenceManager
import app.common.AppUtils.getAppVersion
import app.coverage.DeviceInfo
import app.coverage.NetworkIdsMapper
import app.coverage.NetworkTypeLabelMapper
import app.coverage.TileDataRepository
import app.coverage.TileUrlBuilder
import app.coverage2.EntryProvider
import app.coverage2.EntryProviderImpl
import app.coverage2.NetworkProvider
import app.coverage2.NetworkProviderImpl
import okhttp3.OkHttpClient as HttpClient
import coveragemap.CoverageMapPresenter
import netstate.LocationStateLiveData
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import app.mapping.Mapper
import com.squareup.moshi.Moshi as JsonConverter
import meteor.test.and.grade.internet.connection.speed.R
import app.tasks.TaskEngine
import device.DeviceIdRepository

object AppModule {

            val module: Module = module {

                single<EntryProvider> {
                    EntryProviderImpl(androidApplication())
                }

                single<DeviceInfo> {
                    val deviceVersion = getAppVersion(androidApplication())

                    // The device id is this installation's id, the same one the task engine sends.
                    val deviceId = DeviceIdRepository(androidApplication()
                        .getSharedPreferences(TaskEngine.PREFERENCES, Context.MODE_PRIVATE)).deviceId()
                    // The model name is sent as is; the tile URL builder encodes every query value.
                    val model = Build.MODEL
                    // SDK_INT is the numeric Android API level, not a release name.
                    val os = Build.VERSION.SDK_INT

                    // DeviceInfo takes its arguments by position, so these four values must stay
                    // in this order.
                    DeviceInfo(
                        deviceVersion,
                        deviceId,
                        model,
                        os
                    )
                }

                // Tile Url Generator

                single<TileUrlBuilder> {
                    TileUrlBuilder(get(), coverageServerUrl(androidApplication()))
                }

                single<TileUrlProvider> {
                    // TileUrlProvider receives the TileUrlBuilder single declared just above.
                    TileUrlProvider(get())
                }

                single<TileDataRepository> {
                    TileDataRepository(get())
                }

                single<GoogleTileProvider> {
                    // GoogleTileProvider receives the shared TileDataRepository, so every map
                    // overlay downloads through the same chain.
                    GoogleTileProvider(get())
                }

                // Network Mappers

                single<Mapper<*, *>>(named("selected-network-type-mapper")) {
                    // Both mappers are registered under the same type, Mapper<*, *>, so the name
                    // is the only thing that tells them apart and must match the get(named(...))
                    // calls in the presenter.
                    NetworkTypeLabelMapper()
                }

                single<Mapper<*, *>>(named("network-type-request-mapper")) {
                    NetworkIdsMapper()
                }

                // Network List Provider
                single<NetworkProvider> {
                    // HttpClient and JsonConverter are import aliases for OkHttpClient and Moshi,
                    // resolved here by explicit type.
                    NetworkProviderImpl(get<HttpClient>(), get<JsonConverter>(), coverageServerUrl(androidApplication()))
                }

                // Map Location Live Data Provider

                single<LocationStateLiveData> {
                    LocationStateLiveData(androidApplication())
                }

                // Unlike the singles, a view model is created per owner.
                viewModel {
                    // The eight arguments are matched by constructor position, so the two named
                    // mappers must stay in fourth and fifth place.
                    CoverageMapPresenter(
                        get(),
                        get(),
                        get(),
                        get(named("selected-network-type-mapper")),
                        get(named("network-type-request-mapper")),
                        get(),
                        get(),
                        get()
                    )
                }

            }

    /**
     * Base URL of the coverage tile server and operator API: the string resource, unless the
     * setting pref_coverage_server_url points elsewhere.
     */
    fun coverageServerUrl(context: Context): String =
        PreferenceManager.getDefaultSharedPreferences(context)
            .getString("pref_coverage_server_url", null) ?: context.getString(R.string.coverage_server_url)
}
