package com.raltatia.sdk.framework;

/**
 * Where the sections of the downloaded configuration are kept, by section key.
 */
interface TUConfigurationPersistenceProvider {

    String getLatestConfiguration(String key);

    void putLatestConfiguration(String key, String value);

    void clearAllConfigurationData();
}
