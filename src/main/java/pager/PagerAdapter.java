package pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.coverage3.CoverageFragment;
import app.ui.map.MapFragment;
import speedtest2.HistoryFragment;
import speedtest2.SpeedTestFragment;

/**
 * The four pages of the main screen: 0 speed test, 1 map, 2 coverage, 3 history.
 */
public class PagerAdapter extends FragmentStateAdapter {

    public PagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return new SpeedTestFragment();
        } else if (position == 1) {
            return new MapFragment();
        } else if (position == 2) {
            return new CoverageFragment();
        } else if (position == 3) {
            return new HistoryFragment();
        }
        // a page whose fragment is not in the build yet stays empty
        return new Fragment();
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}
