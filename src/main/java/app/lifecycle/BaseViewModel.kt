package app.lifecycle

import android.content.Context
import android.os.Looper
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
        // On the main thread the value is set at once, so states posted one after another are not
        // merged into the last one.
        if (Looper.myLooper() == Looper.getMainLooper()) this.viewState.value = viewState
        else this.viewState.postValue(viewState)
    }
    abstract fun clear()
}
