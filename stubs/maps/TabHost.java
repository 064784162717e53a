package maps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import listeners.FragmentHost;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Stands in for MainActivity as the host of one map tab: an activity with the app's theme that takes the tab's
 * FragmentHost call.
 */
public class TabHost extends AppCompatActivity implements FragmentHost {

    public final List<Fragment> attached = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        attached.add(fragment);
    }
}
