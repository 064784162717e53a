/*
 * Obtains the fragment's CoverageMapPresenter through Koin's getViewModel, passing the owner
 * supplier so that it decides which ViewModelStore holds the presenter; ViewModelStoreProvider in
 * this package is one matching supplier. No qualifier, state or parameters are passed.
 */
package app.coverage3

import androidx.fragment.app.Fragment
import coveragemap.CoverageMapPresenter
import android.os.Bundle
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class ViewModelFactory(
    private val fragment: Fragment,
    qualifier: Qualifier?,
    parameters: (() -> Bundle)?,
    private val owner: () -> ViewModelOwner,
    extras: (() -> DefinitionParameters)?
) : () -> CoverageMapPresenter {

    override fun invoke(): CoverageMapPresenter {
        return fragment.getViewModel(
            null,
            null,
            owner,
            CoverageMapPresenter::class,
            null
        )
    }
}
