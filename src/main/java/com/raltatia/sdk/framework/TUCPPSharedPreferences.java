package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the configuration sections in a preference file of their own.
 */
class TUCPPSharedPreferences implements TUConfigurationPersistenceProvider {

    private static final String PREFERENCE_FILE = "TUCPPConfiguration";
    private final SharedPreferences preferences;

    public TUCPPSharedPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    public static void clearCPPDSCPreferences(Context context) {
        new TUCPPSharedPreferences(context).clearAllConfigurationData();
    }

    @Override
    public String getLatestConfiguration(String key) {
        return preferences.getString(key, null);
    }

    @Override
    public void putLatestConfiguration(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    @Override
    public void clearAllConfigurationData() {
        preferences.edit().clear().commit();
    }
}
