package maps

import android.content.Context
import android.preference.PreferenceManager
import app.location.FusedLocationSource
import app.location.LocationRepository
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import java.awt.Color

/**
 * What the start command needs for the two map tabs on a machine without Google Play services: a local coverage
 * server (tiles and operator list, for ten minutes) that the app's coverage setting points at, and a location handed
 * in (central London) in place of Play-services location. The map renderer stand-in is [ShadowMapView].
 */
object MapsStart {

    lateinit var server: CoverageServer

    @JvmStatic
    fun prepare(context: Context) {
        FakeGoogleMap.autoRender = true
        server = CoverageServer(10 * 60_000L,
            CoverageServer.Operator(1, "Meteor Mobile", Color.RED, 51.2, -0.6, 51.8, 0.4, "2G", "3G", "4G"),
            CoverageServer.Operator(2, "Orbit Telecom", Color.BLUE, 51.4, -0.3, 51.6, 0.1, "4G", "5G"),
            CoverageServer.Operator(3, "Seine Net", Color.GREEN, 48.7, 2.2, 49.0, 2.5, "4G"))
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("pref_coverage_server_url", server.url()).commit()
        loadKoinModules(module(override = true) {
            factory<LocationRepository> { FusedLocationSource(HandedLocationClient(context, 51.5074, -0.1278), get()) }
        })
        println("   coverage server: " + server.url())
    }
}
