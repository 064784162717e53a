package app.coverage3

import androidx.fragment.app.Fragment
import coveragemap.CoverageMapPresenter
import injection.ViewModelLookup
import qualifiers.Listener

/**
 * Resolves a CoverageMapPresenter through the given owner; qualifier, parameters and extras are
 * ignored, and null is passed for them.
 */
class ViewModelFactory(
    private val fragment: Fragment,
    qualifier: Listener?,
    parameters: (() -> Any?)?,
    private val owner: () -> Any?,
    extras: (() -> Any?)?
) : () -> Any? {

    override fun invoke(): Any? {
        return ViewModelLookup.resolve(
            fragment,
            null,
            null,
            owner,
            CoverageMapPresenter::class,
            null
        )
    }
}
