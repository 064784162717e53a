package app.lifecycle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class VideoFragment<VM : BaseViewModel<VS, VA>, VS : UiEvent, VA : CoverageMapEvent> : Fragment() {
    abstract fun getLayoutId(): Int
    abstract fun getViewModel(): VM

    abstract fun renderState(state: VS)

    /**
     * Inflates without attaching, as the fragment manager adds the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * The view model is cleared before the fragment's own teardown.
     */
    override fun onDestroyView() {
        getViewModel().clear()
        super.onDestroyView()
    }

    abstract fun handleAction(action: VA)


    /**
     * Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed;
     * load runs only after they are attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getViewModel().viewState.observe(viewLifecycleOwner,
            StateObserver(
                this,
                DEFAULT_CODE
            )
        )
        getViewModel().action.observe(viewLifecycleOwner,
            StateObserver(
                this,
                ACTION
            )
        )

        getViewModel().load(requireContext())
    }
    companion object {
        val DEFAULT_CODE = 0
        val ACTION = 1
    }
}
