package listeners;

import androidx.fragment.app.Fragment;

/**
 * The activity that hosts the tab fragments; each fragment announces itself once its view exists.
 */
public interface FragmentHost {
    void onFragmentAttached(Fragment fragment);
}
