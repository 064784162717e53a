package app.coverage3

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.view.View
import android.preference.PreferenceManager
import android.widget.ListView
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import app.location.FusedLocationSource
import app.location.LocationRepository
import app.tasks.TaskEngine
import device.DeviceIdRepository
import coveragemap.LocationPermissionState
import maps.CoverageServer
import maps.FakeGoogleMap
import maps.HandedLocationClient
import maps.ShadowMapView
import maps.TabHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.awt.Color

/**
 * Tab 2 through CoverageFragment against the local coverage server: tiles for the visible area, the operator filter
 * and the city search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMapView::class])
class MapsCoverageTabTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = CoverageServer(60_000,
        CoverageServer.Operator(1, "Meteor Mobile", Color.RED, 51.2, -0.6, 51.8, 0.4, "2G", "3G", "4G"),
        CoverageServer.Operator(2, "Orbit Telecom", Color.BLUE, 51.4, -0.3, 51.6, 0.1, "4G", "5G"),
        CoverageServer.Operator(3, "Seine Net", Color.GREEN, 48.7, 2.2, 49.0, 2.5, "4G"))

    @After
    fun tearDown() = server.close()

    @Test
    fun tilesOperatorFilterAndCitySearch() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_coverage_server_url", server.url()).commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        loadKoinModules(module(override = true) {
            factory<LocationRepository> { FusedLocationSource(HandedLocationClient(androidContext(), 51.5074, -0.1278), get()) }
        })
        val host = Robolectric.buildActivity(TabHost::class.java).setup().get()
        val fragment = CoverageFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitFor { FakeGoogleMap.created.isNotEmpty() && FakeGoogleMap.last().tileOverlays.isNotEmpty() }
        val map = FakeGoogleMap.last()
        assertEquals(51.5074, map.camera.target.latitude, 1e-6)
        // the banner follows the device's location setting while the screen is open
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        ShadowLooper.idleMainLooper()
        assertEquals(LocationPermissionState.AllLocationPermissionsGranted(false), fragment.viewModel.state.locationBannerState)
        assertEquals(View.VISIBLE, fragment.binding.layoutLocationDisabled.root.visibility)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, fragment.binding.layoutLocationDisabled.root.visibility)

        // the camera settles: the operators of the visible box are fetched, and the tiles are drawn
        map.settle()
        waitFor { fragment.viewModel.operators.size == 3 }
        assertTrue(map.renderTiles() > 0)
        assertTrue(server.requests.any { it.startsWith("/?") && it.contains("netwkID=all") && it.contains("netwkType[]=4G") })
        // the tiles are asked for with this installation's id
        val deviceId = DeviceIdRepository(app.getSharedPreferences(TaskEngine.PREFERENCES, Context.MODE_PRIVATE)).deviceId()
        assertTrue(server.requests.any { it.startsWith("/?") && it.contains("device_id=$deviceId") })

        // the filter dialog lists the server's operators; a new choice reloads the tiles with it
        fragment.binding.operatorFilterCardView.changeFilterButton.performClick()
        ShadowLooper.idleMainLooper()
        val group = fragment.networkFilterDialogBinding.networkRadioGroup
        val names = (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() }
        assertEquals(listOf("All", "Meteor Mobile", "Orbit Telecom"), names)
        (group.getChildAt(2) as RadioButton).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Orbit Telecom", fragment.binding.operatorFilterCardView.operatorTextView.text.toString())
        server.requests.clear()
        assertTrue(map.renderTiles() > 0)
        assertTrue(server.requests.isNotEmpty() && server.requests.all { it.contains("netwkID=2") })

        // the city search finds a city and moves the camera there
        waitFor { fragment.binding.locationSearchButton.isEnabled }
        fragment.binding.locationSearchButton.performClick()
        val search = fragment.binding.locationSearchView.binding.fourth as AppCompatAutoCompleteTextView
        search.setText("pari")
        waitFor { search.adapter.count == 1 }
        search.onItemClickListener.onItemClick(ListView(host).apply { adapter = search.adapter }, null, 0, 0)
        ShadowLooper.idleMainLooper()
        assertEquals(48.85341, map.camera.target.latitude, 1e-6)
        assertEquals(2.3488, map.camera.target.longitude, 1e-6)
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
