/*
 * Supplies the fragment's MapAndStatsViewModel through Koin, using a caller-given owner function,
 * such as FragmentViewModelStoreProvider, to pick the ViewModelStore that keeps it.
 */
package app.ui.map

import androidx.fragment.app.Fragment
import app.map.MapAndStatsViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import android.os.Bundle

class FragmentViewModelProvider(val fragment: Fragment, qualifier: Qualifier?, state: (() -> Bundle)?,
  val owner: () -> ViewModelOwner, parameters: (() -> DefinitionParameters)?) : () -> MapAndStatsViewModel {

  public override operator fun invoke(): MapAndStatsViewModel {
    // Qualifier, state and parameters are passed as null, and the owner goes in as a function that
    // Koin calls while resolving.
    return fragment.getViewModel(null, null, owner, MapAndStatsViewModel::class, null)
  }
}
