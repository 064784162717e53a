package app.ui.map

import androidx.fragment.app.Fragment
import app.viewmodel.ViewModelStoreHolder

/**
 * Pairs the fragment's own view model store with the fragment, so view models live as long as this
 * fragment.
 */
class FragmentViewModelStoreProvider(val fragment: Fragment) : () -> ViewModelStoreHolder {

  public override operator fun invoke(): ViewModelStoreHolder =
      ViewModelStoreHolder(fragment.viewModelStore, fragment)
}
