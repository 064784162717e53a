/*
 * Starts a new speed test on MainActivity's speed test fragment when run, and does nothing while
 * that fragment is null.
 */
package app.chooser;

import speedtest2.SpeedTestFragment;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class PerformanceRefreshTask implements Runnable {

    public final MainActivity activity;

    public PerformanceRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SpeedTestFragment speedTestFragment = activity.speedTestFragment;
        // The fragment can be null when this task runs, in which case no test starts.
        if (speedTestFragment != null) {
            speedTestFragment.startSpeedTest();
        }
    }
}
