package firstrun

import android.content.Intent
import android.view.View
import app.common.AnalyticsTracker
import app.common.AppUtils
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity
import preferences.AppPreferences
import tuple.Quadruple

/**
 * The first run: once the remote configuration is ready the welcome screen offers "Let's go";
 * accepting leads to the data-collection agreement, or to the main screen once that was seen.
 * A later start goes on by itself as soon as the configuration is ready.
 */
class FirstRunController(
    @JvmField val view: FirstRunView,
    @JvmField val dependencies: Quadruple,
    @JvmField val analytics: AnalyticsTracker
) {
    private val preferences: AppPreferences
        get() = dependencies.second as AppPreferences

    fun onConfigReady() {
        val activity = view as WelcomeActivity
        if (activity.isFinishing) {
            return
        }
        if (preferences.preferences.getBoolean(PREF_TERMS_ACCEPTED, false)) {
            openNextScreen()
            return
        }
        activity.loadingProgress.visibility = View.GONE
        activity.letsGoButton.visibility = View.VISIBLE
    }

    fun setTermsAccepted(accepted: Boolean) {
        preferences.preferences.edit().putBoolean(PREF_TERMS_ACCEPTED, accepted).apply()
        if (accepted) {
            openNextScreen()
        }
    }

    private fun openNextScreen() {
        val activity = view as WelcomeActivity
        val agreementSeen = preferences.preferences.getBoolean("pref_has_user_seen_agreement_activity", false)
        val intent = if (agreementSeen) {
            MainActivity.createIntent(activity)
        } else {
            Intent(activity, AgreementActivity::class.java)
        }
        AppUtils.startActivityWithAnimation(activity, intent, true)
        activity.finish()
    }

    companion object {
        const val PREF_TERMS_ACCEPTED = "pref_terms_accepted"
    }
}
