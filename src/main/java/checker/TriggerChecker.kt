package checker

import android.net.ConnectivityManager
import android.os.PowerManager
import app.tasks.Task
import app.tasks.data.NetworkStateRepository
import app.trigger.core.TriggerState

/**
 * A task's execute triggers are satisfied when each of its states holds now. States this
 * device cannot read count as satisfied.
 */
class TriggerChecker(
    private val networkStateRepository: NetworkStateRepository,
    private val powerManager: PowerManager
) {
    fun areTriggersSatisfied(task: Task): Boolean = task.executeTriggers.all { isSatisfied(it) }

    private fun isSatisfied(state: TriggerState): Boolean {
        val connected = networkStateRepository.getConnectionState() == NetworkStateRepository.CONNECTED
        val type = networkStateRepository.networkType()
        return when (state) {
            TriggerState.WIFI_CONNECTED -> connected && type == ConnectivityManager.TYPE_WIFI
            TriggerState.WIFI_DISCONNECTED -> !(connected && type == ConnectivityManager.TYPE_WIFI)
            TriggerState.CELLULAR_CONNECTED -> connected && type == ConnectivityManager.TYPE_MOBILE
            TriggerState.CELLULAR_DISCONNECTED -> !(connected && type == ConnectivityManager.TYPE_MOBILE)
            TriggerState.SCREEN_ON -> powerManager.isInteractive
            TriggerState.SCREEN_OFF -> !powerManager.isInteractive
            else -> true
        }
    }
}
