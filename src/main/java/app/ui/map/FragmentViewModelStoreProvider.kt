/*
 * Builds a Koin ViewModelOwner from the fragment's own ViewModelStore, which scopes view models to
 * that fragment.
 */
package app.ui.map

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

class FragmentViewModelStoreProvider(val fragment: Fragment) : () -> ViewModelOwner {

  public override operator fun invoke(): ViewModelOwner =
      ViewModelOwner(fragment.viewModelStore, fragment)
}
