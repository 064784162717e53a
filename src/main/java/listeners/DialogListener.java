package listeners;

import model.SpeedTestResult;

/**
 * Told when a finished speed test has been saved.
 */
public interface DialogListener {
    void onSpeedTestFinished(SpeedTestResult result);
}
