package app.tasks.data

import android.content.SharedPreferences

/**
 * Consent for tasks that require it, from the "data_collection_consent" setting.
 */
class PrivacyRepository(private val preferences: SharedPreferences) {
    fun hasConsent(): Boolean = preferences.getBoolean("data_collection_consent", false)
}
