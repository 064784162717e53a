/*
 * Keeps a reference to the speed test fragment for the result task's callback; no method bodies
 * are declared here.
 */
package speedtest2;

import app.speedtest.task.SpeedTestResultTask;

public class SpeedtestEventListener implements SpeedTestResultTask.ResultCallback {

  public final SpeedTestFragment fragment;

  public SpeedtestEventListener(SpeedTestFragment fragment) {
    this.fragment = fragment;
  }
}
