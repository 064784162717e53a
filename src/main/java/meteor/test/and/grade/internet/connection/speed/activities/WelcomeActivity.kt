/*
 * Shows the welcome screen and, when DeviceSdk reports that a permission is needed, first requests
 * it through a helper picked by Android version. It then wires a FirstRunController to
 * preferences, network state and remote config. Config updates reach the controller through a
 * FirstRunCallback registered on FirebaseConfig. The accept button is bound again on every resume.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import app.chooser.BaseActivity
import app.chooser.WelcomeAcceptListener
import app.common.AnalyticsTracker
import compat.Api23Helper
import compat.Api31Helper
import compat.LegacyHelper
import network.NetworkMonitor
import firstrun.FirstRunCallback
import firstrun.FirstRunController
import firstrun.FirstRunView
import locator.ServiceLocator
import meteor.test.and.grade.internet.connection.speed.R
import permissions.DeviceSdk
import preferences.AppPreferences
import remoteconfig.FirebaseConfig
import tuple.Quadruple

open class WelcomeActivity : BaseActivity(), FirstRunView {


    lateinit var controller: Quadruple
    lateinit var presenter: FirstRunController
    lateinit var loadingProgress: ProgressBar
    lateinit var letsGoButton: Button

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val permissionManager = ServiceLocator.get(DeviceSdk::class.java)
        if (permissionManager.needsPermission()) {
            // Example: API 30 with a nonzero preview SDK gets Api31Helper, the same as API 31 and
            // above; API 26 gets Api23Helper; API 21 falls through to LegacyHelper.
            val permissionHelper = when {
                Build.VERSION.SDK_INT == Build.VERSION_CODES.R && Build.VERSION.PREVIEW_SDK_INT > 0 -> {
                    Api31Helper(this)
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                    Api31Helper(this)
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    Api23Helper(this)
                }
                else -> {
                    LegacyHelper(this)
                }
            }
            permissionHelper.request()
        }

        setContentView(R.layout.activity_welcome)

        // needsPermission is asked again after the request, so the branding group is hidden only
        // when no permission is needed at this point.
        if (!permissionManager.needsPermission()) {
            findViewById<View>(R.id.brandingGroup).visibility = View.GONE
        }
        val prefs = ServiceLocator.get(AppPreferences::class.java)
        val network = ServiceLocator.get(NetworkMonitor::class.java)
        val firebase = ServiceLocator.get(FirebaseConfig::class.java)
        // Holds the activity, preferences, network monitor and remote config, in that order; the
        // cast below reads the fourth slot as FirebaseConfig.
        controller = Quadruple(this, prefs, network, firebase)

        // Create the presenter
        presenter = FirstRunController(this, controller, AnalyticsTracker.INSTANCE)
        val callback = FirstRunCallback(presenter)
        (controller.fourth as FirebaseConfig).addListener(callback)
    }

    public override fun onResume() {
        super.onResume()
        // The views are looked up on each resume, so these fields stay unassigned until the first
        // onResume, and reading them earlier throws.
        loadingProgress = findViewById(R.id.loadingConfigProgress)
        letsGoButton = findViewById(R.id.btLetsGo)
        letsGoButton.setOnClickListener(WelcomeAcceptListener(this))
    }

}
