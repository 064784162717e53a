/*
 * Shows a Google map with a coverage tile overlay and lets the user search for cities, filter by
 * operator and network type, and grant location and background-location permission. The presenter
 * (viewModel) sends CoverageMapEvent states to renderState and CoverageMapAction commands to
 * handleAction, and these two methods fan out to the view-updating helpers below. Camera moves end
 * in onCameraIdle, which sends the visible map bounds and zoom back to the presenter through
 * applyNetworkFilter. The GoogleMap arrives asynchronously through getMapAsync, so several methods
 * check ::map.isInitialized first. The MapView is created in onViewCreated, receives the fragment
 * lifecycle calls by hand, and is detached in onPause and re-attached in onResume.
 */
package app.coverage3

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.databinding.CoverageMapNetworkFilterDialogBinding
import meteor.test.and.grade.internet.connection.speed.databinding.FragmentCoverageBinding

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

import permissions.PermissionChecker2
import coveragemap.CoverageMapAction
import coveragemap.CoverageMapEvent
import coveragemap.CoverageMapPresenter
import coveragemap.CoverageMapUiState
import coveragemap.LocationPermissionState
import app.coverage.City
import app.coverage.CityList
import app.coverage.CoverageMapFilterSettings
import app.coverage.NetworkQueryParams
import app.common.AnalyticsTracker
import app.common.AppUtils
import app.di.GoogleTileProvider
import coverage.SearchAdapter as CitySearchAdapter
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import coveragemap.applyNetworkFilter
import app.lifecycle.Lifecycle
import app.lifecycle.VideoFragment
import remoteconfig.FirebaseConfig
import listeners.FragmentHost

/**
 * As a camera idle listener it gets onCameraIdle after each camera move, and as an EasyPermissions
 * callback receiver it gets the granted and denied results that onRequestPermissionsResult routes
 * to it.
 */
class CoverageFragment : VideoFragment<CoverageMapPresenter, CoverageMapEvent, CoverageMapAction>(),
    GoogleMap.OnCameraIdleListener,
    EasyPermissions.PermissionCallbacks,
    Lifecycle {
    override val layoutId = R.layout.fragment_coverage

    /**
     * Holds a value only between onCreateView and onDestroyView; reading binding outside that
     * window throws a NullPointerException from the !! operator.
     */
    private var _binding: FragmentCoverageBinding? = null
    val binding: FragmentCoverageBinding get() = _binding!!
    /**
     * Replaced by a freshly inflated binding each time showNetworkFiltersDialog runs, so it always
     * refers to the most recently built filter dialog.
     */
    private var _networkFilterDialogBinding: CoverageMapNetworkFilterDialogBinding? = null
    val networkFilterDialogBinding: CoverageMapNetworkFilterDialogBinding get() = _networkFilterDialogBinding!!
    /**
     * Created in onViewCreated only when null and set back to null in onDestroyView, so a
     * recreated view gets a new MapView while a retained one is reused.
     */
    var mapView: MapView? = null
    lateinit var map: GoogleMap

    lateinit var searchViewAdapter: CitySearchAdapter

    /**
     * Only seeds the search adapter when it is built; updateCitiesList later replaces the
     * adapter's contents, not this list.
     */
    val cityList = ArrayList<City>()
    /**
     * Refreshed from the camera in onCameraIdle and sent as the zoom of every network query.
     */
    var currentZoom = 0f
    /**
     * Zoom level moveCameraToLocation uses for every camera jump, whether to the user's location
     * or to a selected city.
     */
    var defaultZoom = 12f

    /**
     * Kept so updateTileOverlay can remove the previous overlay before adding a new one, which
     * keeps only one coverage layer on the map.
     */
    var tileOverlay: TileOverlay? = null

    /**
     * NONE does no locking, so the presenter must be created and first read from a single thread,
     * here the main thread during view setup.
     */
    override val viewModel: CoverageMapPresenter by lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelFactory(this, null, null, ViewModelStoreProvider(this), null)
    )

    /**
     * Set to true when the background permission request starts (Back) and back to false once the
     * thanks snackbar is shown (Hide).
     */
    var shouldShowThanksMessage = false

    /**
     * Built once on the first Retry action and then reused; the isInitialized checks guard every
     * use before that.
     */
    lateinit var backgroundLocationPermissionDialog: BottomSheetDialog

    val permissionManager: PermissionChecker2 by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED,
        SettingsInjector(this, null, null)
    )

    val remoteConfig: FirebaseConfig by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED,
        ConfigInjector(this, null, null)
    )

    /**
     * Supplies the coverage tiles; displayNetworkFilterState writes the current filter into it
     * before re-adding the overlay, so new tiles use the new filter.
     */
    val coverageTileProvider: GoogleTileProvider by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED,
        CoverageInjector(this, null, null)
    )

    /**
     * A new dialog replaces this one every time showNetworkFiltersDialog runs.
     */
    lateinit var filtersDialog: AlertDialog

    /**
     * Whether a denied background location request opens the app settings instead
     */
    var needsBackgroundPermission = false

    /**
     * Set in onViewCreated with a 20 dp bottom margin and shared by every operator radio button,
     * so showNetworkFiltersDialog depends on onViewCreated having run.
     */
    lateinit var radioButtonLayoutParams: LinearLayout.LayoutParams

    /**
     * Runs when this tab becomes visible again and restores what onTabDeactivated removed.
     */
    override fun onTabActivated() {
        if (::map.isInitialized) {
            // Re-adds the coverage overlay that onTabDeactivated removed with map.clear. This is
            // skipped until the map callback has set map.
            updateTileOverlay(map)
        }
        // Location is refreshed only while shouldRefreshLocation holds; onPermissionsDenied clears
        // it after a denied foreground request.
        viewModel.run {
            if (shouldRefreshLocation) {
                refreshLocation()
            }
        }
    }

    override fun onTabDeactivated() {
        if (::map.isInitialized) {
            // Clearing the map also drops the tile overlay. onTabActivated adds it back through
            // updateTileOverlay.
            map.clear()
        }
    }

    /**
     * Builds the map, the search view and every click handler, and sets the starting visibility of
     * the permission prompts.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        (context as FragmentHost?)?.onFragmentAttached(this)
        // Built here because the dp-to-px conversion needs a context, which the fragment has at
        // this point.
        radioButtonLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).also {
            it.bottomMargin = AppUtils.dpToPx(requireContext(), 20)
        }
        with(binding) {
            // A new MapView is created whenever the view has none. CoverageMapReadyCallback
            // receives the map asynchronously.
            if (mapView == null) {
                mapView = MapView(requireContext()).apply { onCreate(savedInstanceState) }
                mapView?.getMapAsync(MapReadyCallback(this@CoverageFragment))
            }

            // Posting defers the runnable to the view's message queue, so it runs after the
            // current pass rather than before the card is laid out.
            operatorFilterCardView.operatorFilterCardView.post(FilterCardLayoutRunnable(this@CoverageFragment))

            // The adapter starts from cityList; its contents are replaced later when the presenter
            // sends UpdateCitiesList.
            searchViewAdapter = CitySearchAdapter(requireContext(), CityList(cityList))
            locationSearchView.run {
                adapter = searchViewAdapter
                editorActionListener = KeyboardHideAction
                closeClick = { hideSearchView() }
                // The selected item is cast to City, so any other item type would throw
                // ClassCastException; the selection goes back to the presenter as a CitySelected
                // event, which renderState then handles.
                itemClick = { city ->
                    viewModel.postViewState(CoverageMapEvent.CitySelected(city as City))
                }
            }

            // CoverageClickListener picks the click action by its index
            locateMeButton.setOnClickListener(CoverageClickListener(this@CoverageFragment, 0))

            locationSearchButton.setOnClickListener(CoverageClickListener(this@CoverageFragment, 1))

            operatorFilterCardView.changeFilterButton.setOnClickListener(CoverageClickListener(this@CoverageFragment, 2))
            backgroundLocationPermissionView.learnHowButton.setOnClickListener(CoverageClickListener(this@CoverageFragment, 3))
            backgroundLocationPermissionView.minimiseButton.setOnClickListener(CoverageClickListener(this@CoverageFragment, 4))
            layoutNoPermissionCoverage.messageNoPermission.text =
                resources.getString(R.string.message_no_permission_coverage_map)
            layoutLocationDisabled.messageLocationDisabled.text =
                resources.getString(R.string.message_location_disabled_coverage_map)

            layoutNoPermissionCoverage.grantPermissionButton.setOnClickListener(CoverageClickListener(this@CoverageFragment, 5))

            // The background-permission prompt starts hidden; updateUiState shows it only for the
            // BackgroundLocationPermissionNotGranted state.
            backgroundLocationPermissionView.root.visibility = View.GONE

            // With no listener but isClickable true, the image takes in touches while shown, so
            // taps on it do not reach the map underneath.
            locationPermissionMapImage.run {
                visibility = View.GONE
                setOnClickListener(null)
                isClickable = true
            }
        }
    }

    /**
     * Dispatches each presenter event to the helper that updates the matching part of the screen.
     */
    override fun renderState(viewState: CoverageMapEvent) {
        when (viewState) {
            is CoverageMapEvent.UpdateState ->
                updateUiState(viewState.state)
            is CoverageMapEvent.CitySelected ->
                citySelected(viewState.city)
            is CoverageMapEvent.UpdateCitiesList ->
                updateCitiesList(viewState.cityList)
            is CoverageMapEvent.UpdateFilterSelected ->
                updateFilterSelectedState(viewState.filterSettings)
            // Reset carries no data and only tells the user that no network type is selected.
            CoverageMapEvent.Reset -> {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.coverage_map_unselected_network_type_error),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Carries out the one-off commands from the presenter: dialogs, the settings screen,
     * permission requests and the thanks snackbar.
     */
    override fun handleAction(viewAction: CoverageMapAction) {
        when (viewAction) {
            is CoverageMapAction.ShowNetworkFilter -> showNetworkFiltersDialog(viewAction)
            // Settings are opened before the bottom sheet is dismissed, so the user leaves the app
            // with the prompt already closing.
            CoverageMapAction.Close -> {
                openAppSettings()
                dismissBackgroundPermissionDialog()
            }
            CoverageMapAction.Hide -> {
                shouldShowThanksMessage = false
                Snackbar.make(
                    requireView(),
                    R.string.background_location_thanks_message, Snackbar.LENGTH_LONG
                ).apply {
                    // Assumes the first child of the Snackbar view is a SnackbarContentLayout; any
                    // other layout would make this cast throw ClassCastException.
                    val primaryColor = resources.getColor(R.color.backgroundLocationPermissionColorPrimary)
                    ((view as ViewGroup).getChildAt(0) as SnackbarContentLayout).getMessageView()
                        .setTextColor(primaryColor)
                    val backgroundColor = resources.getColor(R.color.backgroundLocationPermissionColor)
                    val colorStateList = ColorStateList.valueOf(backgroundColor)
                    view.backgroundTintList = colorStateList
                }.show()
            }
            // Load only dismisses the background prompt, with no further change.
            CoverageMapAction.Load -> dismissBackgroundPermissionDialog()
            CoverageMapAction.Refresh -> openAppSettings()
            CoverageMapAction.Dismiss -> requestLocationPermission()
            // Read before requesting: shouldShowRequestPermissionRationale is false both before
            // any request and after the user chose not to be asked again, so a later denial with
            // this flag set opens app settings instead.
            CoverageMapAction.Back -> {
                shouldShowThanksMessage = true
                needsBackgroundPermission = !shouldShowRequestPermissionRationale(
                    android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
                // The result comes back through onRequestPermissionsResult and EasyPermissions to
                // onPermissionsGranted or onPermissionsDenied under request code 20.
                requestPermissions(
                    arrayOf(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                    BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE
                )
                dismissBackgroundPermissionDialog()
            }
            // Builds the background-permission bottom sheet on first use and then shows it each
            // time.
            CoverageMapAction.Retry -> {
                if (!::backgroundLocationPermissionDialog.isInitialized) {
                    val dialogLayout: View = requireActivity().layoutInflater.inflate(
                        R.layout.background_permission_request_dialog,
                        null
                    )
                    backgroundLocationPermissionDialog = BottomSheetDialog(
                        requireContext(),
                        R.style.TransparentBottomSheetDialog
                    )
                    // Set dialog layout
                    backgroundLocationPermissionDialog.setContentView(dialogLayout)
                    // Set text field
                    val backgroundLocationMessageTextView =
                        dialogLayout.findViewById<TextView>(R.id.messageBackgroundLocation)
                    backgroundLocationMessageTextView.movementMethod = ScrollingMovementMethod()
                    backgroundLocationMessageTextView.text = AppUtils.fromHtml(
                        resources.getString(R.string.message_background_location_permission)
                    )

                    // With cancelling disabled, the sheet closes only through its own buttons or
                    // through dismissBackgroundPermissionDialog.
                    backgroundLocationPermissionDialog.setCancelable(false)

                    // Set dismiss and accept click actions
                    dialogLayout.findViewById<View>(R.id.dismissButton)
                        .setOnClickListener(CoverageClickListener(this, 7))

                    dialogLayout.findViewById<View>(R.id.iAmInButton)
                        .setOnClickListener(CoverageClickListener(this, 8))
                }
                // Dragging is turned off and the sheet is forced to the expanded state on every
                // show, so it always opens in full and cannot be swiped away.
                val behavior = backgroundLocationPermissionDialog.behavior
                behavior.isDraggable = false
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // Show the dialog
                backgroundLocationPermissionDialog.show()
            }
        }
    }

    /**
     * Asks for coarse and fine location together; if both are already held, it skips the request
     * and updates the banner and location directly.
     */
    fun requestLocationPermission() {
        val permissions = arrayOf(
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        )
        // If either permission is missing, EasyPermissions shows the rationale dialog and then the
        // system request, and the answer arrives later in onPermissionsGranted or
        // onPermissionsDenied under code 10.
        if (!permissionManager.hasPermissions(*permissions)) {
            EasyPermissions.requestPermissions(
                PermissionRequest.Builder(
                    this,
                    LOCATION_PERMISSION_REQUEST_CODE,
                    *permissions
                ).setRationale(R.string.missing_location_permissions_rationale_label)
                    .setTheme(R.style.AlertDialogCustom)
                    .build()
            )
        } else {
            // Re-resolves the banner state, posts it so updateUiState redraws, then asks for a new
            // location.
            viewModel.run {
                state.locationBannerState = resolvePermissionState()
                postViewState(CoverageMapEvent.UpdateState(state))
                refreshLocation()
            }
        }
    }

    /**
     * Does nothing when the sheet was never built or is not showing, so any action may call it.
     */
    fun dismissBackgroundPermissionDialog() {
        if (::backgroundLocationPermissionDialog.isInitialized) {
            backgroundLocationPermissionDialog.run {
                if (isShowing) {
                    dismiss()
                }
            }
        }
    }

    /**
     * The search button is enabled once a city list has arrived, and the adapter's old entries are
     * cleared before the new ones are added.
     */
    fun updateCitiesList(cityList: ArrayList<City>) {
        binding.locationSearchButton.isEnabled = true

        searchViewAdapter.run {
            clear()
            addAll(cityList)
        }
    }

    fun updateFilterSelectedState(filterSettings: CoverageMapFilterSettings) {
        displayNetworkFilterState(filterSettings)
    }

    /**
     * Chooses which permission card or prompt is visible from the banner state, then moves the
     * camera and refreshes the filter card if the state carries values.
     */
    fun updateUiState(state: CoverageMapUiState) {
        when (val bannerState = state.locationBannerState) {
            // If the no-permission card is already visible it shakes to draw attention; otherwise
            // it is shown.
            LocationPermissionState.NoLocationPermission -> {
                val noPermissionContainer = binding.layoutNoPermissionCoverage.noPermissionLayoutContainer
                if (noPermissionContainer.visibility == View.VISIBLE) {
                    noPermissionContainer.startAnimation(
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.anim_shake
                        )
                    )
                } else {
                    noPermissionContainer.visibility = View.VISIBLE
                    binding.layoutLocationDisabled.root.visibility = View.GONE
                }
                // Hidden in both branches, so the location-disabled card never shows at the same
                // time as the no-permission card.
                binding.layoutLocationDisabled.root.visibility = View.GONE
                hideLocationPermissionPrompt()
            }
            is LocationPermissionState.AllLocationPermissionsGranted -> {
                // The state action is passed as the callback, and animateOutNoPermissionCard runs
                // it once the no-permission card is gone, or right away if the card is already
                // hidden.
                animateOutNoPermissionCard(CardStateAction(bannerState, this))
                hideLocationPermissionPrompt()
            }
            is LocationPermissionState.BackgroundLocationPermissionNotGranted -> {
                // Unlike the all-granted case, this state also reveals the map image and the
                // background-permission prompt.
                animateOutNoPermissionCard(CardStateActionAlt(bannerState, this))
                binding.locationPermissionMapImage.visibility = View.VISIBLE

                binding.backgroundLocationPermissionView.root.visibility = View.VISIBLE
            }
        }
        // A null location leaves the camera where it is.
        state.location.let {
            if (it != null) {
                moveCameraToLocation(it)
            }
        }
        state.filterSettings.let {
            if (it != null) {
                displayNetworkFilterState(it)
            }
        }
    }

    /**
     * Logs an analytics event only when all operators are chosen (network id 0) and exactly one
     * network type is selected; for example 5G on with 4G and 2G/3G off logs the 5G-only event. It
     * then updates the card labels and the tile filter.
     */
    fun displayNetworkFilterState(filterSettings: CoverageMapFilterSettings) {
        if (filterSettings.selectedNetworkId == 0) {
            if (filterSettings.is5gSelected && !filterSettings.is4gSelected && !filterSettings.is2g3gSelected) {
                AnalyticsTracker.INSTANCE.trackEvent("tap_alloperators_select_5Gonly")
            }
            if (filterSettings.is4gSelected && !filterSettings.is5gSelected && !filterSettings.is2g3gSelected) {
                AnalyticsTracker.INSTANCE.trackEvent("tap_alloperators_select_4Gonly")
            }
            if (filterSettings.is2g3gSelected && !filterSettings.is5gSelected && !filterSettings.is4gSelected) {
                AnalyticsTracker.INSTANCE.trackEvent("tap_alloperators_select_2G3Gonly")
            }
        }
        binding.operatorFilterCardView.operatorTextView.text = filterSettings.selectedNetworkName
        binding.operatorFilterCardView.networkTypeTextView.text = filterSettings.selectedNetworkTypeDisplay
        coverageTileProvider.filterSettings = filterSettings
        // Re-adding the overlay makes the map request fresh tiles from the provider, which now
        // holds the new filter; before the map is ready the filter is only stored.
        if (::map.isInitialized) {
            updateTileOverlay(map)
        }
    }

    fun citySelected(city: City) {
        moveCameraToLocation(city.location)
        hideSearchView()
    }

    /**
     * Inflates a new filter dialog with one radio button per operator and one checkbox per network
     * type, and places it just above the operator filter card.
     */
    fun showNetworkFiltersDialog(action: CoverageMapAction.ShowNetworkFilter) {
        val filterSettings = action.filterSettings
        val operatorList = action.operatorList
        _networkFilterDialogBinding =
            CoverageMapNetworkFilterDialogBinding.inflate(layoutInflater, null, false)

        val networkBinding = networkFilterDialogBinding
        networkBinding.networkRadioGroup.removeAllViews()
        // Each button stores its operator in its tag, and the button whose network id matches the
        // current filter starts checked.
        for (operator in operatorList) {
            (LayoutInflater.from(requireContext())
                .inflate(R.layout.styled_radio_button, null) as AppCompatRadioButton).apply {
                text = operator.name
                tag = operator
                networkBinding.networkRadioGroup.addView(this, radioButtonLayoutParams)
                if (filterSettings.selectedNetworkId == operator.networkId) {
                    networkBinding.networkRadioGroup.check(this.id)
                }
            }
        }
        networkBinding.networkRadioGroup.setOnCheckedChangeListener(
            OperatorRadioListener(filterSettings, this)
        )
        networkBinding.checkBox2g.isChecked = filterSettings.is2g3gSelected
        // All three checkboxes share filterSettings and CompoundFilterListener; the last argument
        // (0 for 2G/3G, 1 for 4G, 2 for 5G) tells the listener which box changed.
        networkBinding.checkBox2g.setOnCheckedChangeListener(
            CompoundFilterListener(
                this,
                filterSettings,
                0
            )
        )

        networkBinding.checkBox4g.isChecked = filterSettings.is4gSelected
        networkBinding.checkBox4g.setOnCheckedChangeListener(
            CompoundFilterListener(
                this,
                filterSettings,
                1
            )
        )

        // The 5G box is hidden unless remote config enables 5G, but its checked state and listener
        // are still set.
        networkBinding.checkBox5g.visibility = if (remoteConfig.config.is5gEnabled)
            View.VISIBLE
        else
            View.GONE

        networkBinding.checkBox5g.isChecked = filterSettings.is5gSelected
        networkBinding.checkBox5g.setOnCheckedChangeListener(
            CompoundFilterListener(
                this,
                filterSettings,
                2
            )
        )
        networkBinding.infoIcon.setOnClickListener(InfoIconClickListener)

        networkBinding.closeIcon.setOnClickListener(CoverageClickListener(this, 9))

        val dialogView = networkBinding.root

        // getLocationOnScreen fills the array with x and y, and only y is kept. With the card's
        // top at y = 300 px and a height of 120 px, the dialog is placed at y = 180 from the top
        // of the window.
        val array = IntArray(2)
        binding.operatorFilterCardView.operatorFilterCardView.getLocationOnScreen(array)
        val height = binding.operatorFilterCardView.operatorFilterCardView.height
        val coordinates = array.component2()

        val dialogBuilder = AlertDialog.Builder(requireContext())
        filtersDialog = dialogBuilder
            .setView(dialogView)
            .create()
        filtersDialog.run {
            // Must be called before show, since window features cannot be changed once the
            // dialog's content is set up.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The transparent window background lets the dialog layout's own shape show without
            // the default dialog frame.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val params = window?.attributes
            params?.gravity = Gravity.TOP
            params?.y = coordinates - height
        }
        filtersDialog.show()
    }

    /**
     * If the card is already gone the callback runs at once; if a slide-out is already running
     * this call returns and its callback never runs; otherwise the card is tagged as animating and
     * slid up by its own height.
     */
    fun animateOutNoPermissionCard(callBack: () -> Unit) {
        val noPermissionCard = binding.layoutNoPermissionCoverage.root
        if (noPermissionCard.visibility == View.GONE) callBack()
        else {
            (noPermissionCard.getTag(R.id.IS_ANIMATING_TAG) as? Boolean ?: false).let { isAnimating ->
                if (isAnimating) return
                else {
                    noPermissionCard.setTag(R.id.IS_ANIMATING_TAG, true)
                    slideView(
                        noPermissionCard,
                        -noPermissionCard.height.toFloat(),
                        CardFadeOutListener(noPermissionCard, callBack)
                    )
                }
            }
        }
    }

    /**
     * Restores the search button and filter card and folds the search view away, in the reverse
     * order of opening the search.
     */
    fun hideSearchView() {
        AppUtils.hideKeyboard(view)
        with(binding) {
            locationSearchButton.visibility = View.VISIBLE
            locationSearchButton.animate()
                .scaleX(1f).scaleY(1f)
                .alpha(1f)
                .setDuration(400)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        binding.locationSearchButton.visibility = View.VISIBLE
                    }
                })

            locationSearchView.isEnabled = false
            locationSearchButton.visibility = View.VISIBLE
            // The view tilts back over 200 ms and is set to GONE only when the animation ends, so
            // it stays laid out while tilting.
            locationSearchView.animate().rotationX(-90f).setDuration(200).setListener(object :
                AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    binding.locationSearchView.visibility = View.GONE
                }
            })
            // The 100 ms start delay lets the search view begin folding before the filter card
            // fades back in.
            operatorFilterCardView.operatorFilterCardView.animate().scaleY(1f).alpha(1f)
                .setDuration(100).setStartDelay(100)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        binding.operatorFilterCardView.operatorFilterCardView.run {
                            visibility = View.VISIBLE
                            isEnabled = true
                        }
                    }
                })
        }
    }

    /**
     * Opens this app's system details screen; a detached fragment (null activity) skips it, which
     * avoids startActivity throwing.
     */
    fun openAppSettings() {
        if (activity != null) {
            (Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context?.packageName)
            )).also {
                it.addCategory(Intent.CATEGORY_DEFAULT)
                // NEW_TASK opens the settings screen in its own task instead of on top of this
                // app's back stack.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(it)
            }
        }
    }

    /**
     * Removes the previous overlay before adding the new one, so repeated calls never stack
     * coverage layers.
     */
    fun updateTileOverlay(map: GoogleMap) {
        tileOverlay?.remove()
        tileOverlay = map.addTileOverlay(
            TileOverlayOptions()
                .fadeIn(false)
                .tileProvider(coverageTileProvider)
        )
    }

    /**
     * Callback triggered when the map is idle after a camera position change.
     */
    override fun onCameraIdle() {
        // The zoom and map centre are kept so the search adapter and the next query use the
        // position the camera stopped at.
        currentZoom = map.cameraPosition.zoom
        val mapCenter = map.cameraPosition.target
        searchViewAdapter.mapCenter = mapCenter
        // The visible region's far-left and near-right corners give the bounds that are passed to
        // the query together with the zoom.
        val visibleRegion = map.projection.visibleRegion
        val farLeft = visibleRegion.farLeft
        val nearRight = visibleRegion.nearRight
        val maxLatitude = farLeft.latitude
        val minLatitude = nearRight.latitude
        val minLongitude = nearRight.longitude
        val maxLongitude = farLeft.longitude
        // Runs in the presenter's coroutine scope, so the query is cancelled if the presenter is
        // cleared before it finishes.
        viewModel.viewModelScope.launch { viewModel.applyNetworkFilter(
            NetworkQueryParams(
                maxLatitude,
                minLongitude,
                minLatitude,
                maxLongitude,
                currentZoom,
                emptyList(),
                emptyList()
            )
        ) }
    }

    /**
     * Animates to the given location at defaultZoom; before the map is ready the call does
     * nothing.
     */
    fun moveCameraToLocation(userLocation: Location) {
        // A NullPointerException while moving the camera is ignored
        try {
            if (::map.isInitialized) {
                map.run {
                    val position = LatLng(userLocation.latitude, userLocation.longitude)
                    animateCamera(
                        CameraUpdateFactory.newLatLngZoom(position, defaultZoom)
                    )
                }
            }
        } catch (ex: NullPointerException) {
        }
    }

    /**
     * Returns early when the prompt is already hidden, so the slide animations do not shift it
     * again.
     */
    fun hideLocationPermissionPrompt() {
        if (binding.backgroundLocationPermissionView.root.visibility == View.GONE) return

        slideView(
            binding.locationPermissionMapImage,
            binding.locationPermissionMapImage.height.toFloat(),
            null
        )

        // Both views slide down by the map image's height, so they move the same distance
        // together.
        slideView(
            binding.backgroundLocationPermissionView.root,
            binding.locationPermissionMapImage.height.toFloat(),
            null
        )

        binding.locationPermissionMapImage.visibility = View.GONE
        binding.backgroundLocationPermissionView.root.visibility = View.GONE
    }

    /**
     * translationYBy moves relative to the current offset, so repeated slides on the same view add
     * up; the animation starts on its own after 230 ms of setup with an overshoot at the end.
     */
    fun slideView(view: View, height: Float, listener: AnimatorListenerAdapter?) {
        val overshootInterpolator = OvershootInterpolator()
        view.animate().translationYBy(height).setInterpolator(overshootInterpolator)
            .setListener(listener).setDuration(230)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflates the binding that every other method reaches through binding until onDestroyView
        // clears it.
        _binding = FragmentCoverageBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The MapView is destroyed and dropped before the binding is cleared, so a recreated view
     * builds a new MapView in onViewCreated.
     */
    override fun onDestroyView() {
        mapView?.onDestroy()
        mapView = null

        _binding = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * The MapView is paused and detached from the root here and re-attached in onResume, so each
     * resume must follow a pause to avoid adding it twice.
     */
    override fun onPause() {
        super.onPause()
        mapView?.onPause()
        binding.root.removeView(mapView)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // EasyPermissions matches the result to this fragment's callbacks and calls
        // onPermissionsGranted or onPermissionsDenied with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
            grantResults, this)
        super.onRequestPermissionsResult(requestCode, permissions,
            grantResults)
    }

    override fun onPermissionsGranted(
        requestCode: Int,
        permissions: MutableList<String>,
    ) {
        // Both codes refresh the banner state; a foreground grant then fetches a location, while a
        // background grant shows the thanks message.
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> viewModel.run {
                state.locationBannerState = resolvePermissionState()
                postViewState(CoverageMapEvent.UpdateState(state))
                refreshLocation()
            }
            BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE -> viewModel.run {
                state.locationBannerState = resolvePermissionState()
                postViewState(CoverageMapEvent.UpdateState(state))
                // Hide is the action handleAction turns into the thanks snackbar.
                sendAction(CoverageMapAction.Hide)
            }
        }
    }

    override fun onPermissionsDenied(
        requestCode: Int,
        perms: MutableList<String>,
    ) {
        // A foreground denial stops automatic refreshes and updates the banner; a background
        // denial opens settings when the system will not ask again, and otherwise only updates the
        // banner.
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                viewModel.run {
                    // After a denial, the location is no longer refreshed automatically in
                    // onTabActivated.
                    shouldRefreshLocation = false
                    state.locationBannerState = resolvePermissionState()
                    postViewState(CoverageMapEvent.UpdateState(state))
                }
            }
            BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE -> {
                if (needsBackgroundPermission) {
                    openAppSettings()
                } else {
                    viewModel.run {
                        state.locationBannerState = resolvePermissionState()
                        postViewState(CoverageMapEvent.UpdateState(state))
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Index 0 puts the MapView first among the root's children, so it is drawn under the cards
        // and buttons.
        binding.root.addView(mapView, 0)
        with(viewModel) {
            // Read before the banner is updated, so a location refresh happens only when access is
            // already held.
            val granted = permissionChecker.hasLocationAccess()
            state.locationBannerState = resolvePermissionState()
            postViewState(CoverageMapEvent.UpdateState(state))
            if (granted) {
                refreshLocation()
            }
            initialized = false
        }
        mapView?.onResume()
    }

    /**
     * MapView needs these lifecycle calls forwarded by hand; each one here passes the fragment's
     * own call on to the current MapView when it exists.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    companion object {
        const val ZERO_INDEX = 0

        /**
         * These codes tell the two kinds of permission request apart in onPermissionsGranted and
         * onPermissionsDenied.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 10
        private const val BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE = 20

        // Shakes the location-disabled card when it is already shown, otherwise shows it
        @JvmStatic
        fun showLocationDisabledCard(fragment: CoverageFragment) {
            // Reads the fragment's binding, so it may only be called while the fragment's view
            // exists.
            val locationDisabledCard = fragment.binding.layoutLocationDisabled.root
            if (locationDisabledCard.visibility == View.VISIBLE) {
                locationDisabledCard.startAnimation(
                    AnimationUtils.loadAnimation(fragment.context, R.anim.anim_shake)
                )
            } else {
                locationDisabledCard.visibility = View.VISIBLE
            }
        }
    }
}
