/*
 * Base fragment that inflates layoutId, then in onViewCreated attaches observers scoped to the
 * view lifecycle to the view model's state and action LiveData and calls load. onDestroyView
 * clears the view model before the view is torn down.
 */
package app.lifecycle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class VideoFragment<VM : BaseViewModel<VS, VA>, VS : UiEvent, VA : CoverageMapEvent> : Fragment() {
    abstract val layoutId: Int
    abstract val viewModel: VM

    abstract fun renderState(state: VS)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(layoutId, container, false)
    }

    override fun onDestroyView() {
        viewModel.clear()
        super.onDestroyView()
    }

    abstract fun handleAction(action: VA)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.viewState.observe(viewLifecycleOwner,
            StateObserver(
                this,
                DEFAULT_CODE
            )
        )
        viewModel.action.observe(viewLifecycleOwner,
            StateObserver(
                this,
                ACTION
            )
        )

        // Loading starts only after both observers are attached.
        viewModel.load(requireContext())
    }
    companion object {
        /**
         * Tags passed to StateObserver: DEFAULT_CODE selects renderState, and any other value
         * selects handleAction.
         */
        val DEFAULT_CODE = 0
        val ACTION = 1
    }
}
