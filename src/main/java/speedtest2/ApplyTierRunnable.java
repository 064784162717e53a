/*
 * Loads the shared performance configuration if it is not loaded yet and stores it in the
 * fragment's requirementMap, whose thresholds later scale the test gauges.
 */
package speedtest2;

import app.performance.PerformanceConfigLoader;
import meteor.test.and.grade.internet.connection.speed.Application;

public class ApplyTierRunnable implements Runnable {

  public final SpeedTestFragment fragment;

  public ApplyTierRunnable(SpeedTestFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    PerformanceConfigLoader loader = Application.getPerformanceConfigLoader();
    loader.ensureLoaded();
    fragment.requirementMap = loader.config;
  }
}
