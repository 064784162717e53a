/*
 * Shows a map of speed-test results with header statistics, three result filters, and overlays for
 * missing location permission or disabled location. The fragment renders MapUiState values from
 * the view model: UiState switches overlays, moves the camera and highlights a filter;
 * UpdateHeaderStats fills the stat texts; UpdateMarkers rebuilds the markers. It also handles
 * MapEvent actions, where Idle starts the location permission request and UpdateFilterSelected
 * restyles a filter. The MapView is created by hand, receives the fragment's lifecycle calls, and
 * is attached to its container in onResume and detached in onPause. Binding exists only from
 * onCreateView until onDestroyView, so every binding!! outside that window throws.
 */
package app.ui.map

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton

import kotlin.math.roundToLong

import meteor.test.and.grade.internet.connection.speed.databinding.FragmentMapBinding
import app.common.AnalyticsTracker
import app.coverage3.MapReadyCallback
import meteor.test.and.grade.internet.connection.speed.databinding.LayoutGpsSwitchedOnBinding
import listeners.FragmentHost
import app.lifecycle.Lifecycle
import app.lifecycle.VideoFragment
import app.map.LoadHeaderStats
import app.map.MapAndStatsViewModel
import app.map.MapEvent
import app.map.MapUiState
import app.map.MapAndStatsUiState as UiState
import preferences.AppPreferences.MapFilter
import data.GoogleMapManager
import app.performance.AppEntry
import meteor.test.and.grade.internet.connection.speed.databinding.LayoutNoPermissionBinding
import model.SpeedTestResult
import stats.SpeedTestStats as HeaderStats
import meteor.test.and.grade.internet.connection.speed.databinding.LayoutTopStatsBinding
import app.tasks2.TaskRunnable
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import pub.devrel.easypermissions.helper.PermissionHelper

import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R

import java.util.Locale

/**
 * Permission results come back through the EasyPermissions callbacks, and only request code 2402,
 * the code used in handleAction, is acted on.
 */
class MapFragment : VideoFragment<MapAndStatsViewModel, MapUiState, MapEvent>(), Lifecycle, EasyPermissions.PermissionCallbacks {

    /**
     * onCreateView inflates the same layout resource directly.
     */
    override val layoutId = R.layout.fragment_map

    /**
     * Holds the GoogleMap and its marker list. UpdateMarkers and onDestroyView clear both, and
     * onViewCreated only requests a map while googleMap is still null.
     */
    val mapState: GoogleMapManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED,
            ComponentCallbacksInjectorA(this, null, null))

    val injectedDependency: Any by lazy(LazyThreadSafetyMode.SYNCHRONIZED,
            ComponentCallbacksInjectorB(this, null, null))

    /**
     * Created without locking, so the first access must not race across threads; every shown
     * access happens in lifecycle or UI callbacks.
     */
    override val viewModel: MapAndStatsViewModel by lazy(LazyThreadSafetyMode.NONE,
            FragmentViewModelProvider(this, null, null, FragmentViewModelStoreProvider(this), null))

    /**
     * Posts the delayed TaskRunnable after markers are rebuilt.
     */
    val handler = Handler()

    /**
     * Assigned in onCreate; showView reads it, so calling showView earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var shakeAnimation: Animation
    /**
     * Assigned in onViewCreated; index 0 is ALL, 1 is BEST and 2 is WORST, and the click listeners
     * receive these indexes.
     */
    lateinit var filters: ArrayList<FilterButton>

    /**
     * Created in onCreateView and nulled in onDestroyView; each lifecycle forward uses ?. so it
     * does nothing while the view is null.
     */
    var mapView: MapView? = null
    var binding: FragmentMapBinding? = null

    /**
     * launch returns at once, so the header stats load is not awaited before results for the
     * current filter are requested.
     */
    fun refreshData() {
        // loads the header stats within the view model's coroutine scope
        this.viewModel.viewModelScope.launch(block = LoadHeaderStats(this.viewModel))
        this.viewModel.loadResultsForFilter()
    }

    override fun renderState(viewState: MapUiState) {
        val uiState = viewState as MapUiState
        when (uiState) {
            is MapUiState.UiState -> updateUiState(uiState.state)

            is MapUiState.UpdateHeaderStats -> updateHeaderStats(uiState.headerStates)

            is MapUiState.UpdateMarkers -> {
                // Both the marker list and the map's drawn overlays are cleared so repeated
                // UpdateMarkers states don't stack duplicate markers.
                mapState.markers?.clear()
                mapState.googleMap?.clear()
                var firstItem: SpeedTestResult? = null
                // The value passed to addMarker counts down from size - 1 to 0, so three results
                // give 2, 1 and 0, and earlier results get larger values.
                uiState.speedTestResults.forEachIndexed { idx, result ->
                    if (idx == 0)
                        // firstItem is the result at index 0 even when that result gets no marker
                        // below.
                        firstItem = result
                    result.rating = result.rating
                    val configLoader = Application.getConfigLoader()
                    // ensureLoaded runs once per result, before each rating lookup.
                    configLoader.ensureLoaded()
                    // Results for which ratingFor returns null are skipped and get no marker.
                    if (AppEntry.ratingFor(configLoader.config, result) != null)
                        mapState.addMarker(result, (uiState.speedTestResults.size - 1 - idx).toFloat())
                }
                // With an empty list nothing is posted. Otherwise the first result and this
                // fragment go to TaskRunnable after 300 ms.
                firstItem?.let {
                    handler.postDelayed(TaskRunnable(it, this@MapFragment), 300L)
                }
            }
        }
    }

    /**
     * The wifi share is the complement of the cell share, and 0 when there are no tests. Each
     * share is scaled by 100 and rounded with ties going up, so 0.125 and 0.875 show as 13% and
     * 88%. The two shown values can therefore add up to 101.
     */
    private fun updateHeaderStats(headerStates: HeaderStats) {
        val testsCount = headerStates.testsCount
        val uniqPlacesCount = headerStates.placesCount
        val cellsPercent = headerStates.cellsPercent
        val wifiPercent = if (testsCount > 0) 1 - cellsPercent else 0f

        // Locale.US keeps the counts in ASCII digits whatever the device locale is.
        binding!!.layoutTopStats.tvTopStatsTestsValue
                .setTopStat(String.format(Locale.US, "%d", testsCount))
        binding!!.layoutTopStats.tvTopStatsPlacesValue
                .setTopStat(String.format(Locale.US, "%d", uniqPlacesCount))
        binding!!.layoutTopStats.tvTopStatsPercentCellValue
                .setTopStat("${(cellsPercent * 100f).roundToLong()}%")
        binding!!.layoutTopStats.tvTopStatsPercentWifiValue
                .setTopStat("${(wifiPercent * 100f).roundToLong()}%")
    }

    /**
     * The permission overlay takes precedence over the location-disabled overlay, and whichever is
     * shown, the other is hidden first, so at most one is visible.
     */
    private fun updateUiState(state: UiState) {
        binding!!.let {
            if (!state.locationPermissionsGranted) {
                it.layoutGpsSwitchedOn.root.visibility = View.GONE
                // If the overlay is already visible, showView shakes it instead.
                it.layoutNoPermission.root.showView()
            }
            else if (!state.locationEnabled) {
                it.layoutNoPermission.root.visibility = View.GONE
                it.layoutGpsSwitchedOn.root.showView()
            }
            else {
                it.layoutNoPermission.root.visibility = View.GONE
                it.layoutGpsSwitchedOn.root.visibility = View.GONE
            }
        }
        // location detected
        state.location ?. let {
            val target = LatLng(it.latitude, it.longitude)
            val map = mapState.googleMap
            // The camera moves only after the map is ready and when the map allows zoom 12;
            // otherwise the location is ignored.
            if (map != null && !(12f > map.maxZoomLevel))
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 12f))
        }

        // update filters
        filters.first { it.filter == state.selectedFilter }.highlightFilter()
    }

    fun FilterButton.highlightFilter() {
        this.textView.setBackgroundResource(R.drawable.button_white_toggle_selected)
        this.textView.setTextColor(resources.getColor(R.color.filter_selected_text_color))
    }

    /**
     * A view that is already visible is shaken to draw attention; a hidden one is simply made
     * visible without animation.
     */
    fun View.showView() { when {
        this.visibility == View.VISIBLE -> startAnimation(shakeAnimation)
        else -> this.visibility = View.VISIBLE
    } }

    fun TextView.setTopStat(text: String) {
        this.text = text
    }

    /**
     * Each granted permission is tracked by its short lowercase name, e.g.
     * android.permission.ACCESS_FINE_LOCATION becomes access_fine_location. The UI state is then
     * rebuilt and posted, and the location state is checked.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == 2402) {
            this.viewModel.updateUiState()
            perms.forEach { key ->
                val label = key.replace("android.permission.", "").lowercase(Locale.US)
                AnalyticsTracker.INSTANCE.trackEvent("map_and_stats_fragment", label, "allow_permission")
            }
            this.viewModel.postViewState(MapUiState.UiState(this.viewModel.mapUiState))
            this.viewModel.checkLocationState(false)
        }
    }

    /**
     * EasyPermissions turns the raw result into calls to onPermissionsGranted and
     * onPermissionsDenied on this fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Clears the pending-request flag and reposts the UI state, so the no-permission overlay can
     * show. Unlike the grant path, it does not call checkLocationState.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == 2402) {
            this.viewModel.permissionRequestPending = false
            this.viewModel.updateUiState()

            for (str in perms) {
                val tmp = str.replace("android.permission.", "")
                val label = tmp.lowercase(Locale.US)
                AnalyticsTracker.INSTANCE.trackEvent("map_and_stats_fragment", label, "deny_permission")
            }
            this.viewModel.postViewState((MapUiState.UiState(this.viewModel.mapUiState)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shakeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_shake)
    }

    /**
     * The binding is built by hand from view lookups. findRequiredView throws a
     * NullPointerException naming the missing resource.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fun findRequiredView(parent: View, id: Int): View =
                parent.findViewById<View>(id)
                        ?: throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

        // The view is inflated with no parent, so the container's layout params are not applied.
        // The cast to RelativeLayout below fails if the layout root is another type.
        val root =  inflater.inflate(R.layout.fragment_map, null, false)
        val fabLocation = findRequiredView(root, R.id.fabLocation) as FloatingActionButton
        val llFilterButtons = findRequiredView(root, R.id.filter_buttons) as LinearLayout
        val layoutGpsSwitchedOn = LayoutGpsSwitchedOnBinding.bind(findRequiredView(root, R.id.layoutGpsSwitchedOn))
        val layoutNoPermission = LayoutNoPermissionBinding.bind(findRequiredView(root, R.id.layoutNoPermission))
        val layoutTopStats = findRequiredView(root, R.id.layoutTopStats).run {
            LayoutTopStatsBinding(
                    this as ConstraintLayout,
                    findRequiredView(this, R.id.tvTopStatsPercentCellLabel) as TextView,
                    findRequiredView(this, R.id.tvTopStatsPercentCellValue) as TextView,
                    findRequiredView(this, R.id.tvTopStatsPercentWifiLabel) as TextView,
                    findRequiredView(this, R.id.tvTopStatsPercentWifiValue) as TextView,
                    findRequiredView(this, R.id.tvTopStatsPlacesLabel) as TextView,
                    findRequiredView(this, R.id.tvTopStatsPlacesValue) as TextView,
                    findRequiredView(this, R.id.tvTopStatsTestsLabel) as TextView,
                    findRequiredView(this, R.id.tvTopStatsTestsValue) as TextView)
        }
        val mapContainerLayout = findRequiredView(root, R.id.mapContainerLayout) as LinearLayoutCompat
        val statsDivider = findRequiredView(root, R.id.statsDivider)
        val tvAllResults = findRequiredView(root, R.id.tvAllResults) as TextView
        val tvBestResult = findRequiredView(root, R.id.tvBestResult) as TextView
        val tvMapHeader = findRequiredView(root, R.id.tvMapHeader) as TextView
        val tvWorstResult = findRequiredView(root, R.id.tvWorstResult) as TextView

        binding = FragmentMapBinding(root as RelativeLayout, fabLocation, llFilterButtons,
                layoutGpsSwitchedOn, layoutNoPermission,
                layoutTopStats,
                mapContainerLayout,
                statsDivider, tvAllResults, tvBestResult, tvMapHeader, tvWorstResult)

        // The MapView is created in code with the saved state. It joins the view tree only in
        // onResume.
        mapView = MapView(requireContext()).also { it.onCreate(savedInstanceState) }

        return binding!!.root
    }

    /**
     * Location updates and the settings observer are released before the map is torn down.
     */
    override fun onDestroyView() {
        this.viewModel.locationRepository.release()
        this.viewModel.locationSettingsDataSource.removeObserver(this.viewModel.statusObserver)

        mapState.markers?.clear()
        mapState.googleMap?.clear()
        // Detaches the GoogleMap so onViewCreated requests a fresh one when the view is recreated.
        mapState.setMap(null)
        // mapView is set to null whether or not it existed.
        mapView?.onDestroy().also { mapView = null }

        // Any binding!! call after this point throws until onCreateView runs again.
        binding = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onPause() {
        mapView?.onPause()
        // The MapView is detached so onResume can add it again; adding a view that already has a
        // parent throws IllegalStateException.
        binding!!.mapContainerLayout.removeView(mapView)
        super.onPause()
    }

    /**
     * The view is attached before it resumes. The UI state is then refreshed and the location
     * state is checked again.
     */
    override fun onResume() {
        super.onResume()
        binding!!.mapContainerLayout.addView(mapView)
        mapView?.onResume()
        this.viewModel.updateUiState()
        this.viewModel.postViewState(MapUiState.UiState(this.viewModel.mapUiState))
        this.viewModel.checkLocationState(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // MapView needs these lifecycle calls forwarded to keep and restore its own state.
        mapView?.onSaveInstanceState(outState)
    }

    /**
     * Tab switches need no work here.
     */
    override fun onTabActivated() {}
    override fun onTabDeactivated() {}

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The async request runs only while no map is held, so recreating the view does not
        // request a second callback while one is present.
        if (mapState.googleMap == null)
            mapView?.getMapAsync(MapReadyCallback(this))

        with (binding!!) {
            filters = arrayListOf(
                    FilterButton(tvAllResults, MapFilter.ALL),
                    FilterButton(tvBestResult, MapFilter.BEST),
                    FilterButton(tvWorstResult, MapFilter.WORST))
            filters.forEachIndexed { idx, fb ->
                fb.textView.isClickable = true
                fb.textView.setOnClickListener(MapFilterClickListener(this@MapFragment, filters, idx))
            }
            // The two overlay buttons and the location button share one listener type, told apart
            // by the numbers 1 and 0.
            layoutNoPermission.message.setText(resources.getText(R.string.message_no_permission))
            layoutNoPermission.button.setOnClickListener(ActionClickListener(this@MapFragment, 1))

            layoutGpsSwitchedOn.message.setText(resources.getText(R.string.map_no_gps_message))
            fabLocation.setOnClickListener(ActionClickListener(this@MapFragment, 0))
        }

        // Loading starts only after filters and listeners exist, because rendered states call into
        // filters.
        this.viewModel.load(requireContext())

        (context as FragmentHost?)?.onFragmentAttached(this)
    }

    override fun handleAction(viewAction: MapEvent) {
        // For Idle, coarse and fine location are requested under code 2402 with a custom-themed
        // rationale dialog. For UpdateFilterSelected, the event's filter is restyled.
        when (val mapEvent = viewAction as MapEvent) {
            MapEvent.Idle -> {
                val perms = arrayListOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ).toTypedArray()
                val helper = PermissionHelper.newInstance(this)
                val rationale = helper.context.getString(R.string.missing_location_permissions_rationale_label)
                // If the rationale string is null, the generic rationale_ask string is used
                // instead.
                val request = PermissionRequest.Builder(this, 2402, *perms)
                        .setRationale(rationale ?: helper.context.getString(R.string.rationale_ask))
                        .setPositiveButtonText(helper.context.getString(android.R.string.ok))
                        .setNegativeButtonText(helper.context.getString(android.R.string.cancel))
                        .setTheme(R.style.AlertDialogCustom)
                        .build()
                EasyPermissions.requestPermissions(request)
            }

            is MapEvent.UpdateFilterSelected -> {
                mapEvent.filter.highlightFilter()
            }
        }
    }
}
