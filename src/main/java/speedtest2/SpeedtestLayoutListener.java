/*
 * Runs once after the speed test card's first layout. It records the card's size on the fragment,
 * places the card below and the header, app list and divider to the right by those sizes, locks
 * the tabs for a while and positions the intro circles.
 */
package speedtest2;

import android.view.ViewTreeObserver;

import preferences.AppPreferences;

public class SpeedtestLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  public final SpeedTestFragment fragment;

  public SpeedtestLayoutListener(SpeedTestFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onGlobalLayout() {
    // Removed first so that later layout passes do not move the views again.
    fragment.speedTestCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    // Measure the card and move the views out of sight
    fragment.screenWidth = fragment.speedTestCard.getWidth();
    fragment.screenHeight = fragment.speedTestCard.getHeight();
    fragment.speedTestCard.setY(fragment.screenHeight);
    fragment.headerLayout.setX(fragment.screenWidth);
    fragment.appRecyclerView.setX(fragment.screenWidth);
    fragment.appsDivider.setX(fragment.screenWidth);

    int delay = 0;
    // Until the welcome dialog preference is set, the tab lock lasts 2000 ms longer: 3700 ms
    // instead of 1700 ms.
    if (!AppPreferences.getInstance().getPreferences()
            .getBoolean("pref_monster_dialog_welcome", false)) {
      delay = 2000;
    }
    // Tabs are locked only while this fragment is visible to the user.
    if (fragment.getUserVisibleHint()) {
      fragment.setTabsEnabled(false);
      fragment.handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          fragment.setTabsEnabled(true);
        }
      }, delay + 1700);
    }
    fragment.positionIntroCircles();
  }
}
