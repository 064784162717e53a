/*
 * Runs the speed test screen: an intro with three circles and a start button, a test card where
 * ping, download and upload circles, meteors and a progress bar follow the measurement, and a
 * results view with the circles, an app list and an optional rocket panel. onCreate builds the
 * network-state LiveData and binds the SpeedTestApi view model, onCreateView binds every view and
 * starts observing, and onResume takes the tip helper from MainActivity. During a test, a
 * self-reposting runnable on the shared handler reads testState and testResult and recolours the
 * views. startSpeedTest, showResults and resetToIntro move the screen between its phases, and tip
 * dialogs share one lazily created MonsterDialog.
 */
package speedtest2

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import adapters.AppListAdapter
import app.animation.AnimationHelper
import listeners.DialogListener
import listeners.FragmentHost
import app.callbacks.MonsterDialogAction
import listeners.NavigationListener
import compat.Api30Support
import netstate.NetworkStateLiveData
import app.device.DeviceApi
import locator.ServiceLocator
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import app.loader.MonsterDialog
import app.loader.MonsterView
import app.loader.StringPair
import networkinfo.DeviceNetworkProvider
import app.network.NetworkUiState
import app.performance.AppEntry
import app.performance.PerformanceRating
import app.performance.PerformanceRequirement
import app.performance.RequirementMap
import permissions.DeviceSdk
import permissions.PermissionChecker
import preferences.AppPreferences
import model.SpeedTestResult
import tasks.RunningTaskChecker
import speedtest.SpeedTestApi
import speedtest.SpeedTestState
import app.common.AnalyticsTracker
import app.common.AppUtils
import app.common.Logger
import app.common.ResultFormatter
import app.common.ThemeColors
import app.common.TimeUtils

/**
 * Most view fields are lateinit and assigned in onCreateView, so the animation and update methods
 * must not run before the view exists. Many of them first check AppUtils.isFragmentActive for this
 * reason.
 */
class SpeedTestFragment : Fragment() {
    /**
     * Built in onCreate and observed in onCreateView, so it relies on onCreate running first.
     */
    lateinit var speedTestData: LiveData<NetworkUiState>
    var animationHelper: AnimationHelper? = null
    /**
     * Created in onCreate and passed to animateMove when a repeat test pushes the old results
     * off-screen; before onCreate it is null.
     */
    var mAccelerateInterpolator: AccelerateDecelerateInterpolator? = null
    var mDecelerateInterpolator: DecelerateInterpolator? = null
    /**
     * Read with !! by all three update methods. A null map therefore throws inside their try
     * blocks and is logged, not propagated: updateDownloadProgress catches Exception and the other
     * two catch NullPointerException.
     */
    @JvmField var requirementMap: RequirementMap? = null
    /**
     * Replaced by a fresh adapter on every setupAdapter call, which happens in onCreateView and
     * again in onActivityResult.
     */
    lateinit var appAdapter: AppListAdapter
    lateinit var startButton: Button
    lateinit var restartButton: Button
    lateinit var shareButton: FloatingActionButton
    lateinit var closeButtonLayout: RelativeLayout

    lateinit var loadingProgress: ProgressBar
    lateinit var speedTestCard: RelativeLayout
    lateinit var resultHeader: View
    lateinit var headerLayout: RelativeLayout
    lateinit var appRecyclerView: RecyclerView
    lateinit var addMoreButton: Button
    lateinit var refreshLayout: FrameLayout
    lateinit var rocketLayout: View
    lateinit var pingMeteor: Meteor
    lateinit var downloadMeteor: Meteor
    lateinit var uploadMeteor: Meteor
    lateinit var progressBar: SmoothProgressBar
    lateinit var pingLabel: CircularTextView
    lateinit var downloadLabel: CircularTextView
    lateinit var uploadLabel: CircularTextView
    lateinit var pingCircle: Circle
    lateinit var downloadCircle: Circle
    lateinit var uploadCircle: Circle
    lateinit var introPingCircle: Circle
    lateinit var introDownloadCircle: Circle
    lateinit var introUploadCircle: Circle
    lateinit var connectionTypeText: TextView
    lateinit var connectedToText: TextView
    lateinit var centerGuideline: View
    lateinit var appsDivider: View

    /**
     * Set from MainActivity in onResume, so it is null until the first resume. The tip methods and
     * startSpeedTest test it before use.
     */
    @JvmField var tipManager: MonsterView? = null
    /**
     * Created on first need by whichever tip flow or the data-usage warning runs first, then
     * shared; each flow overwrites its primary (and possibly secondary) button before showing it.
     */
    @JvmField var tipDialog: MonsterDialog? = null
    // Whether the intro (start button) is shown
    var introShown: Boolean = true
    var startTime: Long = -1
    @JvmField val runningFlag = AtomicBoolean(false)
    // Latest network state
    var latestResult: NetworkUiState? = null

    @JvmField var largestPingTimeAllowed: Int = 0
    @JvmField var minimumAwesomePingTime: Int = 0

    // Maximum values for the download and upload circles
    @JvmField var downloadMaxValue: Int = 0
    /**
     * Passed as the circle maximum to AppUtils.updateSpeedCircle by updateUploadProgress, as
     * downloadMaxValue is for download.
     */
    @JvmField var uploadMaxValue: Int = 0

    /**
     * Every centring and off-screen position is computed from these two values. While they are 0,
     * centred views land at minus half their own size, for example startButton.x = 0/2 - 200/2 =
     * -100 for a 200 px button.
     */
    @JvmField var screenWidth: Int = 0
    @JvmField var screenHeight: Int = 0
    /**
     * Read from resources in onCreateView; resetUi applies it as a translation, positive for RTL
     * layouts and negative otherwise.
     */
    var buttonRightMargin: Float = 0f
    var defaultMargin: Float = 0f

    // Internal test result object
    @JvmField var testResult: SpeedTestResult? = null
    /**
     * Chooses what progressRunnable updates on each tick. The UPLOAD_FINISHED value also stops
     * resultObserver from overwriting the connection text.
     */
    @JvmField var testState: SpeedTestState = SpeedTestState.NOT_STARTED
    // The test in progress, kept by the measurement bridge
    @JvmField var runningTaskChecker: RunningTaskChecker = ServiceLocator.get(RunningTaskChecker::class.java)

    /**
     * Colour given to reset circles, meteors and the progress bar; resetUi reloads it from
     * ThemeColors each time.
     */
    @JvmField var poorColor: Int = 0
    /**
     * Holds the colour of the most recent rating. Each update method overwrites it before
     * recolouring its views, and showResults replaces it with the rocket colour for rocket
     * results.
     */
    var currentColor: Int = 0
    /**
     * True only between onResume and onPause.
     */
    var resumedFlag = AtomicBoolean(false)
    /**
     * Limits the data-usage warning to once per fragment instance, even when the user never ticks
     * the checkbox.
     */
    var dataUsageWarningShown = false
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. All
     * polling, delayed starts and progress animation are posted through this one instance, so
     * removeCallbacks on it cancels them.
     */
    @JvmField var handler = Handler()
    /**
     * Filled in onCreateView only when the host context implements the interface; otherwise it
     * stays null.
     */
    @JvmField var resultsListener: DialogListener? = null
    @JvmField var navigationListener: NavigationListener? = null
    /**
     * Filled in onCreateView; setupAdapter reads widthPixels through !!, so it must not run before
     * that.
     */
    var displayMetrics: DisplayMetrics? = null
    var isRtlLayout = false

    /**
     * Runnable to poll for progress and update UI.
     */
    @JvmField var progressRunnable: Runnable = Runnable {
        // While ping runs, the download views are refreshed together with the latency views.
        // States outside the three running ones update nothing, but the loop keeps rescheduling.
        when (testState) {
            SpeedTestState.PING_RUNNING -> {
                updateLatencyProgress()
                updateDownloadProgress()
            }
            SpeedTestState.DOWNLOAD_RUNNING -> {
                updateDownloadProgress()
            }
            SpeedTestState.UPLOAD_RUNNING -> {
                updateUploadProgress()
            }
            else -> {
            }
        }

        // The runnable reschedules itself every 1034 ms whatever the state. startPingPhase starts
        // the loop with handler.post, and only removeCallbacks in showResults, resetToIntro or
        // onDestroy ends it.
        handler.postDelayed(progressRunnable, 1034)
    }

    /**
     * One shared instance, so the removeCallbacks in startProgressAnimation can cancel a start
     * that is posted but has not yet run.
     */
    val animationRunnable = ProgressAnimationRunnable()
    /**
     * Kept so that showResults and resetToIntro can end a running fill early.
     */
    var progressAnimator: ObjectAnimator? = null

    /**
     * Animates the bar's "progress" property from its current value to 1000 on a linear curve.
     * With duration 10000 ms, a bar at 0 climbs about 100 units per second.
     */
    inner class ProgressAnimationRunnable : Runnable {
        /**
         * Set by startProgressAnimation just before the runnable is posted.
         */
        var duration: Long = 0
        override fun run() {
            progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 1000)
            progressAnimator!!.duration = duration
            progressAnimator!!.interpolator = LinearInterpolator()
            progressAnimator!!.start()
        }
    }


    /**
     * Resolved on the first getViewModel call, which happens in onCreate.
     */
    var viewModelLazy: Lazy<SpeedTestApi> = ServiceLocator.requireService(SpeedTestApi::class.java)

    /**
     * Both are created in onCreate; needsPermissionGrant, requestPhoneStatePermission and the main
     * tip read them through !!.
     */
    var permissionChecker: PermissionChecker? = null
    var deviceSdk: DeviceSdk? = null


    /**
     * Restarts the 50 ms wait on every call, so only the last of several quick calls starts an
     * animator. For example, calls with 8000 and then 9000 ms, 20 ms apart, produce one 9000 ms
     * fill.
     */
    fun startProgressAnimation(duration: Long) {
        if (!AppUtils.isFragmentActive(this)) {
            return
        }
        handler.removeCallbacks(animationRunnable)
        animationRunnable.duration = duration
        handler.postDelayed(animationRunnable, 50)
    }

    /**
     * Stores a show action on the tip view and runs it now only if the view is already
     * initialized; otherwise the action is only stored on the view.
     */
    fun showAppsTip() {
        val fragment = this
        if (!AppUtils.isFragmentActive(fragment)) {
            return
        }
        val monsterView = tipManager
        monsterView!!.showListener = object : MonsterDialogAction {
            override fun perform() {
                if (tipDialog == null) {
                    tipDialog = MonsterDialog(tipManager)
                }
                tipDialog!!.setPrimary(
                    getString(R.string.got_it),
                    View.OnClickListener {
                        // Marking the key as seen stops showPermissionOrTips from routing to this
                        // tip again, and the same press turns automatic tips off.
                        AppPreferences.getInstance().markSeen("pref_monster_dialog_apps")
                        if (AppPreferences.getInstance().shouldShow()) {
                            AppPreferences.getInstance().setShouldShow(false)
                        }
                    }
                )

                // Builds the app-list explanation only once the list has fully faded in; in
                // showResults that alpha reaches 1 after a 700 ms delay and a 750 ms animation.
                if (fragment::appRecyclerView.isInitialized && appRecyclerView.alpha == 1f) {
                    // The title and message travel on the view's tag and are read back a few lines
                    // below, before the dialog is displayed.
                    appRecyclerView.tag = StringPair(
                        getString(R.string.monster_dialog_app_performance_title),
                        getString(R.string.monster_dialog_app_performance_message)
                    )

                    // The legend's rocket row is visible only when the current result counts as a
                    // rocket result.
                    val isRocket = AppEntry.isRocket(testResult)
                    val dialog = tipDialog!!
                    val view: View = appRecyclerView
                    // Add legend
                    val inflater = LayoutInflater.from(Application.getAppContext())
                    val legend = inflater.inflate(R.layout.monster_extension_dialog_legend, null)
                    val legendAwesome = legend.findViewById<CircularTextView>(R.id.awesomeLegend)!!
                    legendAwesome.setTextColor(ThemeColors.INSTANCE.getColorAwesomeText())
                    val legendRocket = legend.findViewById<CircularTextView>(R.id.rocketLegend)!!
                    legendRocket.setTextColor(ThemeColors.INSTANCE.getColorRocketText())
                    val legendRocketGroup = legend.findViewById<View>(R.id.rocketGroup)!!
                    legendRocketGroup.visibility = if (isRocket) View.VISIBLE else View.GONE
                    val extraViews = arrayOf<View?>(
                        legend
                    )

                    // Update the monster dialog if it's currently shown
                    if (dialog.monsterView.initialized &&
                        AppPreferences.getInstance().isEnabledByPreference() &&
                        dialog.contentView != null
                    ) {

                        // Removes legends added by an earlier call, so repeated calls do not stack
                        // them in the extension area.
                        dialog.clearExtraViews()

                        val root = dialog.rootView
                        // The extension container is looked up again from the dialog root each
                        // time before the legend is added.
                        dialog.extensionLayout = root.findViewById<LinearLayout>(R.id.layoutExtension)!!
                        for (extraView in extraViews) {
                            if (extraView != null) {
                                dialog.extendViews.add(extraView)
                                dialog.extensionLayout.addView(extraView)
                            }
                        }
                        val tag = view.tag
                        // The dialog is filled and displayed only when the tag holds a StringPair,
                        // which the assignment above guarantees on this path.
                        if (tag is StringPair) {
                            dialog.contentView.visibility = View.VISIBLE
                            dialog.owner = view
                            dialog.title = tag.first
                            dialog.message = tag.second
                            dialog.display(0)
                        }
                    }
                }
            }
        }
        if (monsterView.initialized) {
            monsterView.showListener.perform()
        }
    }

    /**
     * Picks one tip by screen phase. On the intro, when runtime permissions are needed and fine
     * location and phone state are both missing, the main tip runs. Otherwise, if the run-test tip
     * is unseen, the permission tip runs when auto-tips are on and the bare monster otherwise. On
     * the results screen the same split applies to the apps tip.
     */
    fun showPermissionOrTips() {
        if (startButton.visibility == View.VISIBLE) {
            // Because of &&, requestPhoneStatePermission and its stored flag are reached only when
            // needsPermissionGrant is true.
            if (needsPermissionGrant() && requestPhoneStatePermission()) {
                showMainTip()
            } else if (!AppPreferences.getInstance().prefs().getBoolean("pref_monster_dialog_run_speedtest", false)) {
                if (AppPreferences.getInstance().shouldShow()) {
                    showPermissionTip()
                } else {
                    val monsterView = tipManager
                    if (monsterView != null) {
                        monsterView.showMonster()
                    }
                }
            }
        } else {
            // The results list counts as shown only at full opacity, so a tap during its fade-in
            // takes the else branch.
            if (this::appRecyclerView.isInitialized && appRecyclerView.alpha == 1f) {
                if (!AppPreferences.getInstance().prefs().getBoolean("pref_monster_dialog_apps", false)) {
                    if (AppPreferences.getInstance().shouldShow()) {
                        showAppsTip()
                    } else {
                        val monsterView = tipManager
                        if (monsterView != null) {
                            monsterView.showMonster()
                        }
                    }
                }
            } else {
                // If the list is not yet visible, only a dialog with a plain got-it button is
                // prepared; nothing is displayed.
                if (tipDialog == null) {
                    tipDialog = MonsterDialog(tipManager)
                }
                tipDialog!!.setPrimary(getString(R.string.got_it), null)
            }
        }
    }

    /**
     * Shows the speed-test explanation. Its got-it button either hides the monster or shows its
     * badge, then asks for the location and phone-state permissions when the SDK requires runtime
     * grants.
     */
    fun showMainTip() {
        if (!AppUtils.isFragmentActive(this)) {
            return
        }
        val monsterView = tipManager
        monsterView!!.showListener = object : MonsterDialogAction {
            override fun perform() {
                if (tipDialog == null) {
                    tipDialog = MonsterDialog(tipManager)
                }
                tipDialog!!.setPrimary(
                    getString(R.string.got_it),
                    View.OnClickListener {
                        val currentMonster = tipManager
                        if (currentMonster != null) {
                            if (currentMonster.shouldShowMonster()) {
                                currentMonster.hideMonster()
                            } else {
                                currentMonster.showBadge()
                            }
                        }
                        if (
                            deviceSdk!!.requiresRuntimePermissions()
                        ) {
                            // Request code 1 is the one onRequestPermissionsResult checks before
                            // logging each grant or denial.
                            requestPermissions(
                                arrayOf<String>(
                                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE
                                ),
                                1
                            )
                        }
                    }
                )

                tipDialog!!.show(
                    getString(R.string.speed_test_dialog_button_text),
                    getString(R.string.speed_test_dialog_message_text),
                    1
                )
            }
        }
        if (monsterView.initialized) {
            monsterView.showListener.perform()
        }
    }

    /**
     * Unlike the other tip methods, this one simply returns when tipManager is null.
     */
    fun showPermissionTip() {
        if (!AppUtils.isFragmentActive(this)) {
            return
        }
        val monsterView = tipManager
        if (monsterView == null) { return }
        monsterView.showListener = object : MonsterDialogAction {
            override fun perform() {
                if (tipDialog == null) {
                    tipDialog = MonsterDialog(tipManager)
                }
                // Pressing got-it marks the run-test tip as seen, turns automatic tips off and
                // records that in analytics, then hides the monster or shows its badge.
                tipDialog!!.setPrimary(getString(R.string.got_it), View.OnClickListener {
                    AppPreferences.getInstance().markSeen("pref_monster_dialog_run_speedtest")
                    AppPreferences.getInstance().setShouldShow(false)
                    AnalyticsTracker.INSTANCE.trackEvent(
                        "speedtest_fragment",
                        "monster_auto_tips_turned_off",
                        "start_test_dialog"
                    )
                    val currentMonster = tipManager
                    if (currentMonster != null) {
                        if (currentMonster.shouldShowMonster()) {
                            currentMonster.hideMonster()
                        } else {
                            currentMonster.showBadge()
                        }
                    }
                })
                tipDialog!!.show(
                    getString(R.string.monster_dialog_title_speedtest),
                    getString(R.string.monster_dialog_message_speedtest),
                    0
                )
            }
        }
        if (monsterView.initialized) {
            monsterView.showListener.perform()
        }
    }

    /**
     * Before starting, warns about data use when the warning has not yet been shown here, the user
     * has not opted out, at least five tests are stored from the last hour, and the mobile network
     * is connected. In that case it returns without starting. Otherwise it locks the UI, clears
     * the intro or the old results, and starts the test 800 ms later.
     */
    fun startSpeedTest() {
        // The cutoff is now minus one hour. A test stored 59 minutes ago is counted; one stored 61
        // minutes ago is not.
        val since = System.currentTimeMillis() - TimeUtils.TimeRange.HOUR.lengthMillis
        // The database query runs synchronously on the calling thread and only its row count is
        // used.
        val recentTestCount = SpeedTestDatabase.getInstance(context).speedTestDao().findAllSince(since).size
        if (!dataUsageWarningShown &&
            !AppPreferences.getInstance().prefs().getBoolean("pref_monster_dialog_data_usage", false) &&
            recentTestCount >= 5
        ) {
            val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val mobileInfo: NetworkInfo? = connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if (mobileInfo != null && mobileInfo.isConnected) {
                // Set before the dialog is built, so a second tap on this fragment starts the test
                // even if the dialog was dismissed.
                dataUsageWarningShown = true
                val view = (Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.monster_extension_dont_show_again_checkbox, null)
                val box = view.findViewById<CheckBox>(R.id.cbDontShowAgain)!!
                if (tipDialog == null) {
                    tipDialog = MonsterDialog(tipManager)
                }
                // Both buttons get the checkbox, so either choice can store the don't-show-again
                // state.
                tipDialog!!.setPrimary(resources.getString(R.string.got_it), MonsterDialogGotItListener(this, box))
                tipDialog!!.setSecondary(getString(R.string.data_usage_button_secondary), DataUsageClickListener(this, box))
                tipDialog!!.showWithView(
                    getString(R.string.data_usage_title),
                    getString(R.string.data_usage_explanation),
                    view
                )
                // The test does not start on this path; it is left to the dialog's buttons.
                return
            }
        }
        if (tipManager != null) {
            // The badge appears 300 ms later, after the screen has begun to change.
            handler.postDelayed({ tipManager!!.showBadge() }, 300)
        }
        // Tabs, the drawer, the restart and share buttons and the add-more button stay disabled
        // until showResults or resetToIntro re-enables them.
        setTabsEnabled(false)
        setKeepScreenOn(true)
        restartButton.isEnabled = false
        restartButton.isClickable = false
        shareButton.isEnabled = false
        shareButton.isClickable = false
        // The first run hides the intro and slides the card into place over 800 ms; later runs
        // push the previous results off-screen instead.
        if (introShown) {
            introShown = false
            startButton.visibility = View.GONE
            animateAlpha(connectionTypeText, 0f, 360, 20)
            animateAlpha(connectedToText, 0f, 360, 20)
            introPingCircle.alpha = 0f
            introDownloadCircle.alpha = 0f
            introUploadCircle.alpha = 0f
            speedTestCard.visibility = View.VISIBLE
            speedTestCard.animate().translationY(0f).setDuration(800).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                }
            }).start()
        } else {
            // Move the previous results off-screen
            val width = screenWidth
            val widthF = width.toFloat()
            // Old results slide right by one screen width, with start delays staggered at 20, 120
            // and 220 ms. The download circle gets an absolute target of width - 10 rather than an
            // offset.
            animationHelper!!.animateMove(pingCircle, widthF, pingCircle.y, 20, 100, null, mAccelerateInterpolator)
            animationHelper!!.animateMove(uploadCircle, uploadCircle.x + widthF, uploadCircle.y, 120, 200, null, mAccelerateInterpolator)
            animationHelper!!.animateMove(downloadCircle, (width - 10).toFloat(), downloadCircle.y, 220, 300, null, mDecelerateInterpolator)
            animationHelper!!.animateMove(appRecyclerView, appRecyclerView.x + widthF, appRecyclerView.y, 20, 500, null, mAccelerateInterpolator)
            animationHelper!!.animateMove(refreshLayout, refreshLayout.x + widthF, refreshLayout.y, 20, 500, null, mAccelerateInterpolator)
            // Each button ends with its left half showing at the right edge: x = screenWidth -
            // width/2, so a 100 px button on a 1080 px screen lands at 1030.
            animationHelper!!.animateMove(restartButton, screenWidth - restartButton.width / 2f, restartButton.y, 20, 360, null, mDecelerateInterpolator)
            animationHelper!!.animateMove(shareButton, screenWidth - shareButton.width / 2f, shareButton.y, 20, 360, null, mDecelerateInterpolator)
            animateAlpha(headerLayout, 0f, 360, 20)
            animateAlpha(appsDivider, 0f, 360, 20)
            animateAlpha(resultHeader, 0f, 360, 20)
            // The app list fades only to 0.2, not 0, while it slides away.
            animateAlpha(appRecyclerView, 0.2f, 500, 20)
            animateAlpha(rocketLayout, 0f, 500, 20)
        }
        // The 800 ms delay equals the card's slide-in time on the first run.
        handler.postDelayed(StartSpeedtestRunnable(this), 800)
    }

    /**
     * Aims the circle's centre at the midpoint between the result header's bottom and the
     * guideline. With the header bottom at 200, the guideline at 1000 and a circle 100 high: 1000
     * - 800/2 - 50 = 550.
     */
    fun animateCircleIn(circle: Circle, delay: Int) {
        val helper = AnimationHelper(context)
        val headerBottom = resultHeader.y + resultHeader.height
        val guidelineY = centerGuideline.y
        // Center the circle between the result header and the guideline
        val targetY = guidelineY - (guidelineY - headerBottom) / 2f - circle.height / 2
        helper.moveTo(circle, circle.x, targetY, delay, 600)
    }

    /**
     * Uses the platform decelerate_cubic interpolator from Lollipop on, and a plain
     * DecelerateInterpolator before that.
     */
    fun animateCircleToCenter(circle: Circle, delay: Int, duration: Int) {
        val helper = AnimationHelper(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            helper.interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.decelerate_cubic)
        } else {
            helper.interpolator = DecelerateInterpolator()
        }
        // Integer division centres the circle: on a 1080×1920 screen a 300 px circle goes to (390,
        // 810).
        helper.moveTo(
            circle,
            (screenWidth / 2 - circle.width / 2).toFloat(),
            (screenHeight / 2 - circle.height / 2).toFloat(),
            delay,
            duration
        )
    }

    fun fadeView(v: View, alpha: Float) {
        val fadeTime = 100
        animateAlpha(v, alpha, fadeTime, 0)
    }

    /**
     * Goes through the view's ViewPropertyAnimator, so the fade starts after the given delay in
     * milliseconds.
     */
    fun animateAlpha(v: View, alpha: Float, duration: Int, delay: Int) {
        v.animate().alpha(alpha).setDuration(duration.toLong()).setStartDelay(delay.toLong()).start()
    }

    /**
     * Updates download progress (download value, label color, meteor
     * color) using test result.
     */
    fun updateDownloadProgress() {
        // Scales the download circle to downloadMaxValue and colours the circle, label, meteor and
        // progress bar by the download rating. It is called on each polling tick during ping and
        // download, and by retryTest.
        if (!AppUtils.isFragmentActive(this)) {
            return
        }
        try {
            var download: Long = testResult!!.downloadSpeed
            // Negative readings are shown as 0 and rated as 0.
            if (download < 0L) {
                download = 0L
            }

            AppUtils.updateSpeedCircle(
                Application.getAppContext(),
                downloadCircle,
                downloadMaxValue.toFloat(),
                download,
                true)

            // The same rating is computed twice, once for the colour and once for the label, so
            // both always agree.
            currentColor = ThemeColors.INSTANCE.getColorForPerformance(requirementMap!!.getRating(download, PerformanceRequirement.Metric.DOWNLOAD))
            downloadCircle.animateColor(currentColor, 100)
            downloadLabel.setPerformance(
                requirementMap!!.getRating(download, PerformanceRequirement.Metric.DOWNLOAD)
            )
            downloadMeteor.animateColor(currentColor)
            // The bar takes 900 ms to change colour here, against 30 ms during the ping phase.
            progressBar.setColorChangeAnimationDuration(900)
            progressBar.animateColor(currentColor)
        } catch (e: Exception) {
            Logger.log("SpeedtestFragment", e)
        }

    }

    /**
     * Updates ping progress (ping value, label color, meteor
     * color) using test result.
     */
    fun updateLatencyProgress() {
        // Unlike the speed circles, the ping circle takes the raw latency value, not a value
        // scaled against a maximum.
        if (!AppUtils.isFragmentActive(this)) {
            return
        }
        try {
            var latency = testResult!!.latency

            if (latency < 0L) {
                latency = 0L
            }
            pingCircle.animateValue(latency.toFloat())
            // The short 30 ms colour time lets quickly changing latency ratings show at once on
            // the circle, meteor and bar.
            pingCircle.setColorChangeAnimationTime(30)
            val result: PerformanceRating? =
                requirementMap!!.getRating(latency, PerformanceRequirement.Metric.LATENCY)
            val pingColor =
                ThemeColors.INSTANCE.getColorForPerformance(result)
            currentColor = pingColor
            pingCircle.animateColor(currentColor, pingCircle.colorChangeAnimationTime)
            pingLabel.setPerformance(
                requirementMap!!.getRating(
                    latency,
                    PerformanceRequirement.Metric.LATENCY
                )
            )
            pingMeteor.setColorAnimationTime(30)
            pingMeteor.animateColor(currentColor)
            progressBar.setColorChangeAnimationDuration(30)
            // The bar is tinted through its indeterminate drawable's filter rather than
            // animateColor, so the colour change is immediate.
            progressBar.indeterminateDrawable.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP)
        } catch (nfe: Resources.NotFoundException) {
            Logger.log("SpeedtestFragment", nfe)
        } catch (npe: NullPointerException) {
            Logger.log("SpeedtestFragment", npe)
        } catch (iae: IllegalArgumentException) {
            Logger.log("SpeedtestFragment", iae)
        }

    }

    /**
     * Updates upload progress (upload value, label color, meteor
     * color) using test result.
     */
    fun updateUploadProgress() {
        // Same flow as the download update, applied to the upload circle, label and meteor with
        // uploadMaxValue as the maximum.
        if (!AppUtils.isFragmentActive(this)) {
            return
        }
        try {
            var upload = testResult!!.uploadSpeed
            if (upload < 0L) {
                upload = 0L
            }
            AppUtils.updateSpeedCircle(
                Application.getAppContext(),
                uploadCircle,
                uploadMaxValue.toFloat(),
                upload,
                true
            )

            currentColor = ThemeColors.INSTANCE.getColorForPerformance(requirementMap!!.getRating(upload, PerformanceRequirement.Metric.UPLOAD))
            uploadCircle.animateColor(currentColor, 100)
            uploadLabel.setPerformance(
                requirementMap!!.getRating(upload, PerformanceRequirement.Metric.UPLOAD)
            )
            uploadMeteor.animateColor(currentColor)
            progressBar.setColorChangeAnimationDuration(900)
            progressBar.animateColor(currentColor)
        } catch (nfe: Resources.NotFoundException) {
            Logger.log("SpeedtestFragment", nfe)
        } catch (npe: NullPointerException) {
            Logger.log("SpeedtestFragment", npe)
        } catch (iae: IllegalArgumentException) {
            Logger.log("SpeedtestFragment", iae)
        }

    }

    /**
     * Throws the intro circles one screen width diagonally off-screen: ping to the top right,
     * download to the bottom right, upload to the bottom left. It then flies them back to the
     * centre and centres the start button.
     */
    fun positionIntroCircles() {
        if (!AppUtils.isFragmentActive(this)) {
            return
        }
        val limitedWidth = AppUtils.getScreenWidth()
        setCirclePosition(introPingCircle, limitedWidth.toFloat(), -limitedWidth.toFloat())
        setCirclePosition(introDownloadCircle, limitedWidth.toFloat(), limitedWidth.toFloat())
        setCirclePosition(introUploadCircle, -limitedWidth.toFloat(), limitedWidth.toFloat())

        startButton.x = (screenWidth / 2 - startButton.width / 2).toFloat()
        startButton.y = (screenHeight / 2 - startButton.height / 2).toFloat()

        // All three start after 500 ms; upload takes 1200 ms against 1000 ms, so it lands last.
        animateCircleToCenter(introPingCircle, 500, 1000)
        animateCircleToCenter(introDownloadCircle, 500, 1000)
        animateCircleToCenter(introUploadCircle, 500, 1200)

    }

    /**
     * Returns from the test card to the intro: it stops polling and any fill animation, resets all
     * test views, drops the card one screen height over 400 ms and replays the intro circles.
     * After a further second it restores the start button and tabs.
     */
    fun resetToIntro() {
        fadeView(uploadMeteor, 0f)
        progressBar.alpha = 0f
        handler.removeCallbacks(progressRunnable)

        // Cancel progress bar animation
        if (progressAnimator != null && progressAnimator!!.isRunning) {
            // end() snaps the animator to its final value of 1000 instead of leaving the bar
            // part-way.
            progressAnimator!!.end()
        }

        resetUi()

        restartButton.isEnabled = true
        restartButton.isClickable = true

        // Hide card
        speedTestCard.animate().translationY(screenHeight.toFloat()).setDuration(400).start()

        positionIntroCircles()
        handler.postDelayed(
            {
                // Until this delayed block runs, the start button stays gone, the tabs stay
                // disabled and introShown is false.
                introShown = true
                startButton.visibility = View.VISIBLE

                // Enable tabs
                setTabsEnabled(true)
                tipManager?.hideMonster()
            },
            1000
        ) // wait until the circles have landed.

        // The close-card button is hidden and disabled until something enables it again.
        closeButtonLayout.alpha = 0f
        closeButtonLayout.isEnabled = false

        // Reset title to brand name
        setActionBarTitle(getString(R.string.app_name))
    }

    /**
     * Greys out and blocks the tabs, switches the drawer icon, optionally locks the drawer, and
     * toggles the add-more button. It does nothing to the tabs or drawer unless the host is
     * MainActivity.
     */
    fun setTabsEnabled(enabled: Boolean) {
        // Enable or disable Tabs
        val activity = activity
        if (activity != null && activity is MainActivity) {
            val scrollView: HorizontalScrollView? = activity.tabLayout
            if (scrollView != null) {
                // A TabLayout's first child is the strip that holds one view per tab, so
                // clickability is set on each of those views.
                val tabs = scrollView.getChildAt(0) as LinearLayout?
                if (tabs != null) {
                    tabs.isEnabled = enabled
                    for (ii in 0 until tabs.childCount) {
                        val child = tabs.getChildAt(ii)
                        if (child != null) {
                            child.isClickable = enabled
                            if (enabled) {
                                // Tab text colours are set once per tab view; every pass sets the
                                // same pair.
                                val tabLayout: TabLayout = activity.tabLayout
                                val normalColor = ContextCompat.getColor(activity, R.color.cool_grey)
                                val selectedColor = ContextCompat.getColor(activity, R.color.white)
                                tabLayout.setTabTextColors(normalColor, selectedColor)
                            } else {
                                val tabLayout: TabLayout = activity.tabLayout
                                val normalColor = ContextCompat.getColor(activity, R.color.disabled_component_during_speedtest)
                                val selectedColor = ContextCompat.getColor(activity, R.color.white)
                                tabLayout.setTabTextColors(normalColor, selectedColor)
                            }
                        }
                    }
                }
            }
        }

        // Switch the drawer menu icon
        val act = getActivity()
        if (act != null && act is MainActivity) {
            if (act.drawerLayout != null) {
                val isWhite = act.menuWhite
                // True only when menuWhite differs from enabled. With the icon light blue (false)
                // and enabled true, it becomes white; if the two already match, nothing is redone.
                if ((!isWhite || !enabled) && (isWhite || enabled)) {
                    act.menuWhite = enabled
                    val resource =
                        if (enabled) R.drawable.ic_menu_white_36dp else R.drawable.ic_menu_light_blue_36dp
                    act.drawerToggle.setHomeAsUpIndicator(resource)
                }
            }

            // Lock/unlock drawer menu
            if (AppPreferences.getInstance().isDrawerLockEnabled()) {
                act.setDrawerEnabled(enabled)
            }
        }

        // Enable / Disable add more button
        addMoreButton.isEnabled = enabled
        // The adapter's add-more row calls addMoreButton.performClick, so disabling the button
        // blocks that path too.
        addMoreButton.isClickable = enabled
    }

    fun getViewModel(): SpeedTestApi {
        // Resolved on the first call.
        return viewModelLazy.value
    }

    fun moveDownloadCircle() {
        // Centres the circle and its label on one fifth of the width: on 1000 px with a 200 px
        // circle, x = 200 - 100 = 100.
        downloadCircle.animate().x(screenWidth / 5f - downloadCircle.width / 2f).setDuration(500).start()
        downloadLabel.animate().x(screenWidth / 5f - downloadLabel.width / 2f).setDuration(500).start()
    }

    /**
     * Shows the ping circle, label and meteor and slides the meteor 30 dp right over 900 ms. It
     * also starts the polling loop; handler.post runs the first tick at once and later ticks
     * follow every 1034 ms.
     */
    fun startPingPhase() {
        if (!AppUtils.isFragmentActive(this)) {
            return
        }
        setActionBarTitle(getString(R.string.testing_ping))
        handler.post(progressRunnable)
        pingCircle.alpha = 1f
        pingLabel.alpha = 1f
        pingMeteor.start()
        animateAlpha(pingMeteor, 1f, 300, 0)
        pingMeteor.animate()
            .translationX(AppUtils.dpToPx(context, 30).toFloat())
            .setDuration(900)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    fun onStartButtonClicked() {
        if (!AppUtils.isFragmentActive(this)) {
            // Retry once the fragment is active
            Handler().postDelayed(DeferredActionRunnable(this), 1000)
        } else {
            // The start button runs the permission and tip checks here rather than starting the
            // test directly.
            showPermissionOrTips()
        }
    }

    /**
     * Ends a finished test: it stops polling, meteors and the fill, unlocks the buttons, tabs and
     * screen, animates the circles to their result places, and fades in the headers and app list.
     * For a rocket result it recolours everything and fills the rocket panel.
     */
    fun showResults() {
        if (!AppUtils.isFragmentActive(this)) {
            return
        }
        setActionBarTitle(getString(R.string.speed_test_results))
        // Fade out upload meteor
        fadeView(uploadMeteor, 0f)
        progressBar.alpha = 0f

        // Enable Restart + Share button
        restartButton.isEnabled = true
        restartButton.isClickable = true
        shareButton.isEnabled = true
        shareButton.isClickable = true

        // Stop progress runnable
        handler.removeCallbacks(progressRunnable)

        // Cancel any animation
        if (progressAnimator != null && progressAnimator!!.isRunning) {
            // Ending the animator jumps the bar to 1000 before it is hidden.
            progressAnimator!!.end()
        }

        // Stop the meteors
        pingMeteor.stop()
        downloadMeteor.stop()
        uploadMeteor.stop()

        progressBar.visibility = View.GONE

        // Circles settle in ping, upload, download order, 200 ms apart.
        animateCircleIn(pingCircle, 0)
        animateCircleIn(uploadCircle, 200)
        animateCircleIn(downloadCircle, 400)

        resultHeader.animate()
            .alpha(1f)
            .setDuration(600)
            .setStartDelay(300)
            .start()

        headerLayout.animate()
            .alpha(1f)
            .translationX(0f)
            .setDuration(600)
            .setStartDelay(300)
            .start()

        // The divider is snapped back to x = 0 first, since resetUi left it one screen width to
        // the right.
        appsDivider.setX(0f)
        appsDivider.animate()
            .alpha(1f)
            .setDuration(600)
            .setStartDelay(300)
            .start()

        // The list reaches alpha 1 only after 700 ms plus 750 ms; the tip methods check for
        // exactly that value.
        appRecyclerView.animate()
            .alpha(1f)
            .setInterpolator(DecelerateInterpolator())
            .translationX(0f)
            .setDuration(750)
            .setStartDelay(700)
            .start()

        // Reset labels alphas
        animateAlpha(pingLabel, 0f, 50, 0)
        animateAlpha(downloadLabel, 0f, 50, 0)
        animateAlpha(uploadLabel, 0f, 50, 0)

        // Enable tabs
        setTabsEnabled(true)

        val monsterView = tipManager
        if (monsterView != null) {
            if (monsterView.shouldShowMonster()) {
                monsterView.hideMonster()
            } else {
                monsterView.showBadge()
            }
        }

        setKeepScreenOn(false)

        // On rocket results, the three main circles and labels take the rocket colour and rating.
        // The rocket panel's circles are given their labels, the rocket colour and the measured
        // values.
        if (AppEntry.isRocket(testResult)) {
            AnalyticsTracker.INSTANCE.trackEvent("receive_generalresult_rocketspeed")
            val result = testResult
            currentColor = ThemeColors.INSTANCE.getColorRocketText()
            downloadCircle.animateColor(currentColor, 100)
            downloadLabel.setPerformance(PerformanceRating.ROCKET)
            uploadCircle.animateColor(currentColor, 100)
            uploadLabel.setPerformance(PerformanceRating.ROCKET)
            pingCircle.animateColor(currentColor, 100)
            pingLabel.setPerformance(PerformanceRating.ROCKET)
            rocketLayout.visibility = View.VISIBLE
            rocketLayout.alpha = 1f

            // Populate download speed
            val rocketDownloadCircle = rocketLayout.findViewById<Circle>(R.id.circleDownload)!!
            rocketDownloadCircle.animateColor(currentColor, rocketDownloadCircle.colorChangeAnimationTime)
            // Both the circle maximum and the maximum passed to updateSpeedCircle are 1.
            rocketDownloadCircle.setMaxValue(1f)
            rocketDownloadCircle.setLabel(resources.getString(R.string.download))
            rocketDownloadCircle.setTextColor(currentColor)
            AppUtils.updateSpeedCircle(
                Application.getAppContext(),
                rocketDownloadCircle,
                1f,
                testResult!!.downloadSpeed,
                true
            )
            // Populate upload speed
            val rocketUploadCircle = rocketLayout.findViewById<Circle>(R.id.circleUpload)!!
            rocketUploadCircle.animateColor(currentColor, rocketUploadCircle.colorChangeAnimationTime)
            rocketUploadCircle.setMaxValue(1f)
            rocketUploadCircle.setMaxValue(result!!.uploadSpeed.toFloat())
            rocketUploadCircle.setLabel(resources.getString(R.string.upload))
            rocketUploadCircle.setTextColor(currentColor)
            AppUtils.updateSpeedCircle(
                Application.getAppContext(),
                rocketUploadCircle,
                1f,
                testResult!!.uploadSpeed,
                true
            )

            // Update latency value
            val rocketPingCircle = rocketLayout.findViewById<Circle>(R.id.circlePing)!!
            rocketPingCircle.animateColor(currentColor, rocketPingCircle.colorChangeAnimationTime)
            rocketPingCircle.setMaxValue(1f)
            rocketPingCircle.setLabel(resources.getString(R.string.ping))
            rocketPingCircle.setTextColor(currentColor)
            // Latency goes in raw here as well, as on the live ping circle.
            rocketPingCircle.animateValue(result.latency.toFloat())
        }
    }

    /**
     * Always rebuilds the adapter first. Result code 2 starts a new test. Result code 1, or a
     * refresh panel that was already visible, shows the refresh panel and marks results not ready,
     * unless the rebuilt adapter reports exactly one item. Any other case marks results ready.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        setupAdapter()

        if (resultCode == 2) {
            startSpeedTest()
        } else if (appAdapter.itemCount != 1 && (resultCode == 1 || refreshLayout.visibility == View.VISIBLE)) {
            // Show refresh button so it is clear to user how to retry
            refreshLayout.visibility = View.VISIBLE

            appAdapter.resultsReady = false
            appAdapter.notifyDataSetChanged()
        } else {
            appAdapter.resultsReady = true
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sets up permission helpers, chooses a telephony manager, builds the network-state LiveData
     * and animation helpers, then registers the completion callback and binds the view model;
     * onDestroy undoes the last two steps.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceSdk = DeviceSdk()
        permissionChecker = PermissionChecker(requireContext(), deviceSdk!!)
        val appContext = context!!
        val checker = permissionChecker!!

        // Prefer the telephony manager of the subscription that carries mobile data
        val defaultManager = appContext.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Falls back to the default manager when no subscription qualifies or the checks cannot
        // run.
        var telephonyManager: TelephonyManager? = defaultManager
        if (defaultManager != null) {
            var dataTelephonyManager: TelephonyManager? = null
            // Subscriptions are searched only on Android N and later, and only when phone-state
            // permission is held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && checker.hasPhoneState()) {
                val subscriptionManager = appContext.applicationContext
                    .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
                val subscriptions = subscriptionManager?.activeSubscriptionInfoList
                if (subscriptions != null) {
                    for (info in subscriptions) {
                        // A null entry in the list yields no candidate and is skipped.
                        val candidate = if (info == null) null else defaultManager.createForSubscriptionId(info.subscriptionId)
                        if (candidate != null) {
                            val sdk = Build.VERSION.SDK_INT
                            // From Android O the candidate's own data-enabled flag decides. Before
                            // that, the subscription must match the system's default data
                            // subscription id.
                            val carriesData = if (sdk >= Build.VERSION_CODES.O) {
                                candidate.isDataEnabled
                            } else {
                                (if (sdk >= Build.VERSION_CODES.N) SubscriptionManager.getDefaultDataSubscriptionId() else 0) == info.subscriptionId
                            }
                            if (carriesData) {
                                dataTelephonyManager = candidate
                                // The first subscription that carries data wins. With two SIMs
                                // where only the second has data on, the second SIM's manager is
                                // used.
                                break
                            }
                        }
                    }
                }
            }
            if (dataTelephonyManager != null) {
                telephonyManager = dataTelephonyManager
            }
        }
        val wifiManager = appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val deviceApi = DeviceApi.getInstance()
        val networkProvider = DeviceNetworkProvider(deviceApi)
        val initialState = NetworkUiState()
        // The LiveData gets its own PermissionChecker with a new DeviceSdk, separate from the
        // fragment's checker.
        val stateChecker = PermissionChecker(appContext, DeviceSdk())
        // The compatibility helper is built only on Android R and later; older devices pass null.
        val compat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Api30Support(1) else null
        speedTestData = NetworkStateLiveData(
            appContext,
            telephonyManager,
            connectivityManager,
            wifiManager,
            networkProvider,
            deviceApi,
            initialState,
            stateChecker,
            compat
        )
        animationHelper = AnimationHelper(context)
        mAccelerateInterpolator = AccelerateDecelerateInterpolator()
        mDecelerateInterpolator = DecelerateInterpolator()
        // The callback is built around this fragment and set before bind, so it is already
        // attached when the view model is bound.
        val callback = SpeedtestCompletionCallback(this)
        getViewModel().setListener(callback)
        getViewModel().bind(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast below throws ClassCastException when the host context does not implement
        // FragmentHost.
        val v = inflater.inflate(R.layout.fragment_speedtest, container, false)
        (context as FragmentHost).onFragmentAttached(this)

        // Retrieve screen metrics for later
        displayMetrics = DisplayMetrics()
        // The metrics must be filled before setupAdapter below, which reads widthPixels from them.
        getActivity()!!.windowManager.defaultDisplay
            .getMetrics(displayMetrics)

        // Cache RTL layout state
        isRtlLayout = requireContext().resources.getBoolean(R.bool.is_rtl_layout)

        // Cache object references
        buttonRightMargin = resources.getDimension(R.dimen.button_right_margin)
        defaultMargin = requireContext().resources.getDimension(R.dimen.default_margin)
        startButton = v.findViewById<View>(R.id.btStartTest) as Button
        startButton.setOnClickListener(StartTestClickListener(this))

        centerGuideline = v.findViewById<View>(R.id.centerGuideline)!!
        loadingProgress = v.findViewById<View>(R.id.loadingTestButton) as ProgressBar

        restartButton = v.findViewById<View>(R.id.btStartTestAgain) as Button
        // Restart and share start invisible and disabled; showResults enables them, and resetUi
        // makes them visible.
        restartButton.alpha = 0f
        restartButton.isEnabled = false
        restartButton.isClickable = false
        restartButton.setOnClickListener(RestartClickListener(this))
        shareButton = v.findViewById<View>(R.id.shareResultButton) as FloatingActionButton
        shareButton.alpha = 0f
        shareButton.isEnabled = false
        shareButton.isClickable = false
        shareButton.setOnClickListener(ShareClickListener(this))

        appRecyclerView = v.findViewById<RecyclerView>(R.id.recyclerView)!!
        connectionTypeText = v.findViewById<TextView>(R.id.connectionTypeTextView)!!
        connectedToText = v.findViewById<TextView>(R.id.connectedToTextView)!!
        // The connection texts stay invisible until updateConnectionInfo sets them to alpha 1.
        connectedToText.alpha = 0f
        connectionTypeText.alpha = 0f

        addMoreButton = v.findViewById<View>(R.id.btAddMore) as Button
        addMoreButton.setOnClickListener(AddMoreClickListener(this))

        rocketLayout = v.findViewById<View>(R.id.include_layout_rocket)!!
        // The rocket panel stays gone unless showResults finds a rocket result.
        rocketLayout.visibility = View.GONE

        pingCircle = v.findViewById<View>(R.id.circlePing) as Circle
        downloadCircle = v.findViewById<View>(R.id.circleDownload) as Circle
        uploadCircle = v.findViewById<View>(R.id.circleUpload) as Circle
        pingLabel = v.findViewById<View>(R.id.labelPing) as CircularTextView
        downloadLabel = v.findViewById<View>(R.id.labelDownload) as CircularTextView
        uploadLabel = v.findViewById<View>(R.id.labelUpload) as CircularTextView
        introPingCircle = v.findViewById<View>(R.id.introCirclePing) as Circle
        introDownloadCircle = v.findViewById<View>(R.id.introCircleDownload) as Circle
        introUploadCircle = v.findViewById<View>(R.id.introCircleUpload) as Circle
        speedTestCard = v.findViewById<View>(R.id.cardSpeedTest) as RelativeLayout

        closeButtonLayout = v.findViewById<View>(R.id.rlButtonCloseCard) as RelativeLayout
        closeButtonLayout.isEnabled = false
        closeButtonLayout.setOnClickListener(CloseCardClickListener(this))

        resultHeader = v.findViewById<View>(R.id.layoutResultHeader)!!
        headerLayout = v.findViewById<RelativeLayout>(R.id.layoutHeader)!!
        appsDivider = v.findViewById<View>(R.id.appsDivider)!!
        refreshLayout = v.findViewById<FrameLayout>(R.id.layoutRefreshTest)!!
        v.findViewById<View>(R.id.btnRefreshTest)!!.setOnClickListener(RefreshClickListener(this))

        pingMeteor = v.findViewById<View>(R.id.pingMeteor) as Meteor
        downloadMeteor = v.findViewById<View>(R.id.downloadMeteor) as Meteor
        uploadMeteor = v.findViewById<View>(R.id.uploadMeteor) as Meteor

        progressBar = v.findViewById<SmoothProgressBar>(R.id.pbSpeedTest)!!

        val lm = LinearLayoutManager(context)
        // The app list scrolls sideways, beginning at the first item.
        lm.orientation = LinearLayoutManager.HORIZONTAL
        lm.scrollToPosition(0)
        appRecyclerView.layoutManager = lm
        appRecyclerView.setHasFixedSize(true)
        // The layout listener is attached to the card and built around this fragment.
        speedTestCard.viewTreeObserver.addOnGlobalLayoutListener(SpeedtestLayoutListener(this))

        setupAdapter()

        appRecyclerView.itemAnimator = DefaultItemAnimator()

        // Cache listeners
        if (context is DialogListener) {
            resultsListener = context as DialogListener
        }

        if (context is NavigationListener) {
            navigationListener = context as NavigationListener
        }

        // Cache frequently used colors
        poorColor = ThemeColors.INSTANCE.getColorPoor()

        // The tier work is handed to AsyncTask's default executor, off the main thread.
        AsyncTask.execute(ApplyTierRunnable(this))

        // Bound to the view's lifecycle, so updates stop when the view is destroyed. It is
        // registered last, after every view it touches has been bound.
        speedTestData.observe(viewLifecycleOwner, resultObserver)

        return v
    }

    override fun onDestroy() {
        // Stops the polling loop before the view model is released.
        handler.removeCallbacks(progressRunnable)
        if (getViewModel() != null) {
            try {
                // Clearing the listener before unbinding means the released view model no longer
                // points at this fragment.
                getViewModel().setListener(null)
                getViewModel().unbind(requireContext())
            } catch (ex: RemoteException) {
                Logger.log("SpeedtestFragment", ex)
            }

        }
        super.onDestroy()
    }

    override fun onPause() {
        // Only the flag changes here; polling continues across pause.
        resumedFlag.set(false)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // For code 1, one event is logged per permission. For example,
        // android.permission.READ_PHONE_STATE becomes the action read_phone_state, with the label
        // allow_permission or deny_permission.
        if (requestCode == 1) {
            for (ii in permissions.indices) {
                AnalyticsTracker.INSTANCE.trackEvent(
                    "speedtest_fragment",
                    permissions[ii].replace("android.permission.", "").lowercase(Locale.getDefault()),
                    if (grantResults[ii] == PackageManager.PERMISSION_GRANTED) "allow_permission" else "deny_permission"
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        resumedFlag.set(true)

        val curTime = System.currentTimeMillis()
        // Stores the start time only when none has been stored yet, so the first launch is kept.
        if (!AppPreferences.getInstance().prefs().contains("pref_first_start_time")) {
            // apply() writes in the background; any later resume finds the key present and keeps
            // the first value.
            AppPreferences.getInstance().prefs().edit().putLong("pref_first_start_time", curTime).apply()
        }
        AppPreferences.getInstance().prefs().edit().putBoolean("pref_is_first_time_launch", false).apply()
        // Throws ClassCastException when the host is not MainActivity.
        tipManager = (getActivity() as MainActivity).monsterHelper

        // After a test, the adapter is given the newest stored result and redrawn.
        if (testResult != null) {
            appAdapter.latestResult = SpeedTestDatabase.getInstance(context).speedTestDao().findLast()
            appAdapter.notifyDataSetChanged()
        }

    }

    val resultObserver: Observer<NetworkUiState> = object : Observer<NetworkUiState> {
        // Every state is kept in latestResult. The connection text updates only while the fragment
        // is attached and the test has not reached UPLOAD_FINISHED.
        override fun onChanged(value: NetworkUiState) {
            latestResult = value

            val context = context
            if (testState != SpeedTestState.UPLOAD_FINISHED && context != null) {
                updateConnectionInfo(this@SpeedTestFragment, context, false, value)
            }
        }
    }

    /**
     * Zeroes a circle and puts it at the bottom centre above its label. On a 2000 px screen with a
     * 300 px circle, a 60 px label and a 16 px margin, y = 2000 - 300 - 60 - 24 = 1616.
     */
    fun resetCircle(circle: Circle, label: CircularTextView) {
        circle.setValue(0f)
        circle.alpha = 0f
        circle.x = (screenWidth / 2 - circle.width / 2).toFloat()
        circle.y = screenHeight - circle.height - label.height - defaultMargin * 1.5f
        circle.setColor(poorColor)
        circle.contentDescription = ""
        label.alpha = 0f
        label.x = (screenWidth / 2 - label.width / 2).toFloat()
        label.setPerformance(PerformanceRating.POOR)
    }

    /**
     * Sets translation offsets only; absolute x and y are left as they are.
     */
    fun setCirclePosition(circle: Circle, translationX: Float, translationY: Float) {
        circle.alpha = 1f
        circle.translationX = translationX
        circle.translationY = translationY
    }

    /**
     * Recolours the meteor to the poor colour and hides it; stopping and then starting it restarts
     * its motion from the beginning.
     */
    fun resetMeteor(meteor: Meteor) {
        meteor.alpha = 0f
        meteor.setColor(poorColor)
        meteor.setGradientColor(poorColor)
        meteor.setValue(1)
        meteor.stop()
        meteor.start()
    }

    /**
     * Returns every test view to its pre-test state. The ping meteor waits at the right edge at a
     * third of the height, the download meteor 300 px above the top and the upload meteor at the
     * bottom. Results panels sit one screen width to the right, and the progress bar is empty and
     * transparent.
     */
    fun resetUi() {
        if (!AppUtils.isFragmentActive(this)) {
            return
        }
        setActionBarTitle(getString(R.string.app_name))
        resetCircle(pingCircle, pingLabel)
        resetCircle(downloadCircle, downloadLabel)
        resetCircle(uploadCircle, uploadLabel)
        resetMeteor(pingMeteor)
        pingMeteor.x = screenWidth.toFloat()
        pingMeteor.y = (screenHeight / 3).toFloat()
        resetMeteor(downloadMeteor)
        downloadMeteor.y = -300f
        resetMeteor(uploadMeteor)
        uploadMeteor.y = (screenHeight - uploadMeteor.height).toFloat()

        // Cache frequently used colors
        poorColor = ThemeColors.INSTANCE.getColorPoor()
        // The colour shared by the update methods starts from the poor colour on every run.
        currentColor = ThemeColors.INSTANCE.getColorPoor()


        // Set progressBar to begin state
        progressBar.progress = 0
        progressBar.alpha = 0f
        progressBar.visibility = View.VISIBLE
        progressBar.setColor(poorColor)
        progressBar.indeterminateDrawable.setColorFilter(poorColor, PorterDuff.Mode.SRC_ATOP)

        resultHeader.alpha = 0f

        // Buttons shift left by the margin in LTR layouts and right in RTL layouts.
        val translation = if (isRtlLayout) buttonRightMargin else -buttonRightMargin

        restartButton.translationX = translation
        loadingProgress.translationX = translation
        restartButton.alpha = 1f
        restartButton.isEnabled = false
        restartButton.isClickable = false

        shareButton.translationX = translation
        shareButton.alpha = 1f
        shareButton.isEnabled = false
        shareButton.isClickable = false

        // Move results panel off-screen
        headerLayout.alpha = 0f
        headerLayout.x = screenWidth.toFloat()

        appRecyclerView.alpha = 0f
        appRecyclerView.x = screenWidth.toFloat()

        appsDivider.alpha = 0f
        appsDivider.x = screenWidth.toFloat()

        // The refresh panel stays hidden until onActivityResult chooses to show it.
        refreshLayout.visibility = View.GONE
        refreshLayout.translationX = 0f
    }

    fun retryTest() {
        // Only the meteor restart is posted; the circle value and colour are updated immediately.
        handler.post { downloadMeteor.start() }
        updateDownloadProgress()
        downloadCircle.alpha = 1f
        downloadLabel.alpha = 1f
    }

    /**
     * Does nothing when the fragment is detached or the activity has no window.
     */
    fun setKeepScreenOn(keepScreenOn: Boolean) {

        val a = activity
        if (a != null) {
            val w = a.window
            if (w != null) {
                if (keepScreenOn) {
                    w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }
    }

    /**
     * Sets the action bar title.
     *
     * @param title
     */
    fun setActionBarTitle(title: String) {
        // Throws ClassCastException when the host is not an AppCompatActivity; with no support
        // action bar, the title is left as it is.
        val ab = (getActivity() as AppCompatActivity).supportActionBar
        if (ab != null) {
            ab.title = title
        }
    }

    fun setupAdapter() {
        // Each call discards the previous adapter, then starts a fresh background load of its
        // items.
        appAdapter = AppListAdapter(R.layout.fragment_speedtest_app_row, context, displayMetrics!!.widthPixels)
        appRecyclerView.adapter = appAdapter
        appAdapter.appClickListener = object : AppListAdapter.AppClickListener {
            override fun onAppClick(position: Int, icon: View, name: View) {
                // Opens the app's performance card; icon and name fly over as shared elements
                val intent = Intent(context, AppPerformanceActivity::class.java).putExtra("extra_item_nr", position)
                // Shared-element names come from the position: for position 3 they are Icon_3 and
                // Name_3.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    requireActivity(), androidx.core.util.Pair(icon, "Icon_$position"), androidx.core.util.Pair(name, "Name_$position")
                )
                startActivity(intent, options.toBundle())
            }
        }
        appAdapter.appActionListener = object : AppListAdapter.AppActionListener {
            override fun onAddMoreClick() {
                // The adapter's add-more row reuses the button's own click handling.
                addMoreButton.performClick()
            }
        }

        // Items arrive later in onPostExecute; until then the new adapter has none of them.
        val loader = AppListLoader(this)
        loader.execute()
    }

    /**
     * True only when the SDK needs runtime grants and fine location is not held.
     */
    fun needsPermissionGrant(): Boolean {
        // request permission if needed
        return this.deviceSdk!!.requiresRuntimePermissions()
            && !permissionChecker!!.hasFineLocationAccess(this)
    }

    /**
     * Returns true and records that the user was asked when READ_PHONE_STATE access is still missing.
     *
     * @return
     */
    fun requestPhoneStatePermission(): Boolean {
        // Only records that the user was asked and returns true; the actual request is made
        // elsewhere, such as by the main tip's button.
        if (deviceSdk!!.requiresRuntimePermissions() && !permissionChecker!!.hasPhoneStateAccess(this)) {
            AppPreferences.getInstance().prefs().edit().putBoolean("pref_has_user_been_asked_to_grant_read_phone_state", true)
                .apply()
            return true
        }

        return false
    }

    /**
     * Loads the recommended apps in the background; holds the fragment weakly.
     */
    class AppListLoader(fragment: SpeedTestFragment) : AsyncTask<Void, Void, Any>() {
        /**
         * Held weakly so the task does not keep a destroyed fragment alive; results are dropped if
         * the fragment has been collected.
         */
        val fragmentRef: WeakReference<SpeedTestFragment> = WeakReference(fragment)

        /**
         * Keeps only apps whose entry is non-null, in provider order.
         */
        override fun doInBackground(vararg params: Void?): Any {
            val completed = ArrayList<Any>()
            for (app in Application.appInfoProvider().getApps()) {
                val entry: AppEntry? = app?.entry
                if (entry != null) {
                    completed.add(entry)
                }
            }

            // Pad with a placeholder item when there are fewer than 6 apps
            if (completed.size < 6) {
                // At most one placeholder is added: 4 entries give 5 items, while 6 or more give
                // none.
                completed.add(Any())
            }

            return completed
        }

        /**
         * Runs on the main thread, so the adapter can be updated here directly.
         */
        override fun onPostExecute(result: Any) {
            @Suppress("UNCHECKED_CAST")
            val items = result as List<Any>
            super.onPostExecute(items)
            val fragment = fragmentRef.get()
            if (fragment != null) {
                // Writes to whichever adapter the fragment holds at completion, which may be newer
                // than the one this load was started for.
                fragment.appAdapter.items = items
                fragment.appAdapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0

        @JvmStatic
        fun updateConnectionInfo(
                fragment: SpeedTestFragment, context: Context,
                showedDialogs: Boolean, result: NetworkUiState) {
            val str = ResultFormatter.format(context, result)
            fragment.connectedToText.alpha = 1f
            fragment.connectionTypeText.alpha = 1f

            fragment.connectionTypeText.text = str
            if (showedDialogs) {
                fragment.connectedToText.setText(R.string.results_text)
            } else {
                fragment.connectedToText.setText(R.string.connected_to_text)
            }
        }
    }
}
