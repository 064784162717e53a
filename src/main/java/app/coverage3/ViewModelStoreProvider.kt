/*
 * Builds a Koin ViewModelOwner from the fragment's own ViewModelStore, so view models obtained
 * through it are scoped to that fragment.
 */
package app.coverage3

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

class ViewModelStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelOwner {

    override fun invoke(): ViewModelOwner {
        val viewModelStore = fragment.viewModelStore
        return ViewModelOwner(viewModelStore, fragment)
    }
}
