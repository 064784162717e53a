/*
 * Runnable that, when run, has the speed test fragment show its main tip.
 */
package speedtest2;

public class DeferredActionRunnable implements Runnable {

  public final SpeedTestFragment fragment;

  public DeferredActionRunnable(SpeedTestFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.showMainTip();
  }
}
