package remoteconfig;

import thresholds.RocketSettings;

/**
 * The remote configuration. No remote-config backend is reachable, so it holds the app's default
 * values.
 */
public class FirebaseConfig implements ConfigProvider {
    public RocketSettings rocketSettings = new RocketSettings(true, 5, 500000, 250000);
    public MapConfig config = new MapConfig(12f, 3f, 16f, true);

    @Override
    public RocketSettings getRocketSettings() {
        return rocketSettings;
    }

    public MapConfig getMapConfig() {
        return config;
    }
}
