package app.ui.map

import androidx.fragment.app.Fragment
import app.map.MapAndStatsViewModel
import app.viewmodel.ViewModelStoreHolder
import listener.Listener
import util.ViewModelFactory

/**
 * Creates or reuses the map and stats view model through the store supplied by owner; qualifier,
 * state and parameters are not passed on.
 */
class FragmentViewModelProvider(val fragment: Fragment, qualifier: Listener?, state: (() -> Any?)?,
  val owner: () -> ViewModelStoreHolder, parameters: (() -> Any?)?) : () -> MapAndStatsViewModel? {

  public override operator fun invoke(): MapAndStatsViewModel? {
    return ViewModelFactory.getViewModel(fragment, null, null, owner, MapAndStatsViewModel::class, null)
  }
}
