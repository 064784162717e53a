package app.status;

/**
 * Hears of status text changes and of a reset.
 */
public interface StatusListener {
    void onStatusChanged(String status);

    void onReset();
}
