package agreement;

import com.raltatia.sdk.framework.AnalyticsSDK;

import preferences.AppPreferences;

/**
 * The user's choice about the collection of network measurements. The choice is stored when it is
 * made; update() applies the stored choice: as the consent that the measurement tasks read, and
 * as the user's consent to the measurement SDK.
 */
public class DataCollectionManager {

    /** The consent read by the task engine (app.tasks.data.PrivacyRepository). */
    public static final String KEY_CONSENT = "data_collection_consent";

    public final AppPreferences preferences;

    public DataCollectionManager(AppPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean hasChoice() {
        return preferences.getPreferences().contains(AppPreferences.PREF_DATA_COLLECTION);
    }

    /** Without a stored choice, collection counts as enabled. */
    public boolean isEnabled() {
        return preferences.getPreferences().getBoolean(AppPreferences.PREF_DATA_COLLECTION, true);
    }

    public void setChoice(boolean enabled) {
        preferences.getPreferences().edit().putBoolean(AppPreferences.PREF_DATA_COLLECTION, enabled).apply();
    }

    public void update() {
        boolean enabled = isEnabled();
        preferences.getPreferences().edit().putBoolean(KEY_CONSENT, enabled).apply();
        AnalyticsSDK.getInstance().userConsent(preferences.context, enabled);
    }
}
