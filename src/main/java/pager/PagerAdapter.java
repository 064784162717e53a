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
        switch (position) {
            case 1:
                return new MapFragment();
            case 2:
                return new CoverageFragment();
            case 3:
                return new HistoryFragment();
            default:
                return new SpeedTestFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}
