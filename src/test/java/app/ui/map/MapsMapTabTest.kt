package app.ui.map

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import app.location.FusedLocationSource
import app.location.LocationRepository
import app.map.MapEvent
import maps.FakeGoogleMap
import maps.HandedLocationClient
import maps.ShadowMapView
import maps.TabHost
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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

/**
 * Tab 1 through MapFragment: header stats and markers from stored results, the remembered filter, and the
 * no-permission and GPS overlays.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMapView::class])
class MapsMapTabTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        loadKoinModules(module(override = true) {
            factory<LocationRepository> {
                FusedLocationSource(HandedLocationClient(androidContext(), 48.8566, 2.3522), get())
            }
        })
        val dao = SpeedTestDatabase.getInstance(app).speedTestDao()
        dao.insertRow(result("home", 51.5, -0.12, 1, 10_000, 5_000))
        dao.insertRow(result("office", 48.85, 2.35, 0, 50_000, 20_000))
        dao.insertRow(result("street", 48.851, 2.351, 0, 1_000, 500))
    }

    @Test
    fun statsMarkersAndRememberedFilter() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        var fragment = open()
        val binding = fragment.binding!!
        waitFor { binding.layoutTopStats.tvTopStatsTestsValue.text == "3" && FakeGoogleMap.last().markers.size == 3 }
        // three tests, two places (the two Paris tests share a 1/50 degree cell), two of three on cell
        assertEquals("2", binding.layoutTopStats.tvTopStatsPlacesValue.text)
        assertEquals("67%", binding.layoutTopStats.tvTopStatsPercentCellValue.text)
        assertEquals("33%", binding.layoutTopStats.tvTopStatsPercentWifiValue.text)
        assertEquals(View.GONE, binding.layoutNoPermission.root.visibility)
        // the handed-in location moves the camera
        waitFor { Math.abs(FakeGoogleMap.last().camera.target.latitude - 48.8566) < 1e-6 }

        binding.tvBestResult.performClick()
        waitFor { FakeGoogleMap.last().markers.map { it.title } == listOf("office") }
        binding.tvWorstResult.performClick()
        waitFor { FakeGoogleMap.last().markers.map { it.title } == listOf("street") }

        // the choice is stored and a new screen starts with it
        fragment = open()
        waitFor { FakeGoogleMap.last().markers.map { it.title } == listOf("street") }
        assertEquals(app.getColor(R.color.filter_selected_text_color), fragment.binding!!.tvWorstResult.currentTextColor)
    }

    @Test
    fun overlaysWithoutPermissionAndWithLocationOff() {
        val host = Robolectric.buildActivity(TabHost::class.java).setup().get()
        val fragment = MapFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()
        val binding = fragment.binding!!
        assertEquals(View.VISIBLE, binding.layoutNoPermission.root.visibility)
        binding.layoutNoPermission.button.performClick()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:" + app.packageName, intent.dataString)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        ShadowLooper.idleMainLooper()
        waitFor { binding.layoutGpsSwitchedOn.root.visibility == View.VISIBLE }
        assertEquals(View.GONE, binding.layoutNoPermission.root.visibility)
    }

    private fun open(): MapFragment {
        val host = Robolectric.buildActivity(TabHost::class.java).setup().get()
        val fragment = MapFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()
        return fragment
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

    private fun result(name: String, lat: Double, lng: Double, type: Int, down: Long, up: Long) = SpeedTestResult().apply {
        this.name = name
        time = System.currentTimeMillis()
        latitude = lat
        longitude = lng
        connectionType = type
        downloadSpeed = down
        uploadSpeed = up
    }

    @Test
    fun locationPermissionIsAskedOnlyOnTheFirstLoad() {
        val controller = Robolectric.buildActivity(TabHost::class.java).setup()
        val fragment = MapFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()
        var asked = 0
        fragment.viewModel.action.observeForever { if (it == MapEvent.Idle) asked++ }
        asked = 0
        // closing the permission dialog pauses and resumes the screen
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        assertEquals(0, asked)
    }
}
