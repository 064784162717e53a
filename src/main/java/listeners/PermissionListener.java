package listeners;

import model.SpeedTestResult;

/**
 * Told when a result is swiped away in the history list.
 */
public interface PermissionListener {
    void onTestResultRemoved(SpeedTestResult result);
}
