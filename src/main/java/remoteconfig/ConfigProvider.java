package remoteconfig;

import thresholds.RocketSettings;

/**
 * Settings that come from the remote configuration.
 */
public interface ConfigProvider {
    RocketSettings getRocketSettings();
}
