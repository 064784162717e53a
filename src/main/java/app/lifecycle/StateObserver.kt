/*
 * Routes any LiveData value to the fragment: with the DEFAULT_CODE tag it is cast to a view state
 * for renderState, and with any other tag to an action for handleAction.
 */
package app.lifecycle

import androidx.lifecycle.Observer

class StateObserver<VM : BaseViewModel<VS, VA>,
        VS : UiEvent, VA : CoverageMapEvent>(
    private val activity: VideoFragment<VM, VS, VA>,
    private val action: Int
) :
    Observer<Any> {

    override fun onChanged(state: Any) {
        when (action) {
            VideoFragment.DEFAULT_CODE -> {
                activity.renderState(state as VS)
            }
            else -> {
                activity.handleAction(state as VA)
            }
        }
    }
}
