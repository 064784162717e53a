package app.lifecycle

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

abstract class BaseViewModel<VS : UiEvent, AS : CoverageMapEvent> : ViewModel() {
    val viewState = MutableLiveData<VS>()
    val action = MutableLiveData<AS>()
    abstract fun load(context: Context)

    /**
     * Setting value directly requires the main thread; postViewState may be called from any
     * thread.
     */
    fun sendAction(actionState: AS) {
        action.value = actionState;
    }

    public  fun postViewState(viewState: VS)
    {
        this.viewState.postValue(viewState)
    }
    abstract fun clear()
}
