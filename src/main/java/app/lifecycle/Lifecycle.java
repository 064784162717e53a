package app.lifecycle;

/**
 * Start and stop hooks that an owner calls in pairs.
 */
public interface Lifecycle {
    void onStart2();
    void onStop2();
}
