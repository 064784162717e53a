package tasks;

import speedtest.SpeedTestResultParcel;
import speedtest.SpeedTestState;

/**
 * The manual speed test in progress: its results so far and its phase, shared by the service
 * bridge and the screen.
 */
public class RunningTaskChecker {
    private SpeedTestResultParcel taskState = new SpeedTestResultParcel();
    private SpeedTestState taskRunner;

    public synchronized SpeedTestResultParcel getTaskState() {
        return taskState;
    }

    public synchronized void setTaskState(SpeedTestResultParcel taskState) {
        this.taskState = taskState;
    }

    public synchronized SpeedTestState getTaskRunner() {
        return taskRunner;
    }

    public synchronized void setTaskRunner(SpeedTestState taskRunner) {
        this.taskRunner = taskRunner;
    }

    /** True while a test has started and has neither completed nor failed. */
    public synchronized boolean hasRunningTasks() {
        return taskRunner != null && taskRunner != SpeedTestState.COMPLETED && !taskRunner.getHasError();
    }
}
