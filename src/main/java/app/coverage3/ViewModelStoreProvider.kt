package app.coverage3

import androidx.fragment.app.Fragment
import app.viewmodel.ViewModelStoreHolder

/**
 * Supplies the fragment's own ViewModelStore, so the view model lives as long as this fragment.
 */
class ViewModelStoreProvider(
    private val fragment: Fragment
) : () -> Any {

    override fun invoke(): Any {
        val viewModelStore = fragment.viewModelStore
        return ViewModelStoreHolder(viewModelStore, fragment)
    }
}
