package speedtest

import android.content.Context

/**
 * The app's side of the measurement service: binds to it, starts the manual speed test and
 * reports each phase with the results so far.
 */
interface SpeedTestApi {

    interface StateListener {
        fun onStateChanged(state: SpeedTestState, result: SpeedTestResultParcel)
    }

    fun bind(context: Context)

    fun unbind(context: Context)

    fun setListener(listener: StateListener?)

    fun start(): Boolean
}
