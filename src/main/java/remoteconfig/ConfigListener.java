package remoteconfig;

/**
 * Told when the remote configuration is ready to be read.
 */
public interface ConfigListener {
    void onConfigReady();
}
