package listeners;

/**
 * Told when a speed test starts, so the host can lock its navigation.
 */
public interface NavigationListener {
    void onTestStarted();
}
