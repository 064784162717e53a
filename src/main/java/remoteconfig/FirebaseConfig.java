package remoteconfig;

import android.os.Handler;
import android.os.Looper;

import thresholds.RocketSettings;

/**
 * The remote configuration. No remote-config backend is reachable, so it holds the app's default
 * values.
 */
public class FirebaseConfig implements ConfigProvider {
    public RocketSettings rocketSettings = new RocketSettings(true, 5, 500000, 250000);
    public MapConfig config = new MapConfig(12f, 3f, 16f, true);

    /**
     * The defaults are active from the start, so a listener is told that the config is ready on
     * the next turn of the main loop, as after a completed fetch.
     */
    public void addListener(final ConfigListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConfigReady();
            }
        });
    }

    @Override
    public RocketSettings getRocketSettings() {
        return rocketSettings;
    }

    public MapConfig getMapConfig() {
        return config;
    }
}
