/*
 * Turns Wifi connection updates into trigger notifications through an EventScheduler. The
 * constructor registers this object as the scheduler's second task. onNetworkUpdated forwards a
 * Wifi-connected event to the scheduler, and the scheduler's onStabilised callback calls
 * notifyStateChanged. Setting networkState to null subscribes this object to the
 * NetworkStateRepository, and setting any non-null state unsubscribes it.
 */
package app.trigger

import network.NetworkMonitor
import network.EventScheduler
import app.network.NetworkEvent
import network.NetworkEventListener
import app.tasks.data.NetworkStateRepository
import app.trigger.core.TriggerBase
import app.trigger.core.TriggerState
import app.trigger.core.TriggerType

class WifiConnectedStateTrigger(
	private val networkStateRepository: NetworkStateRepository,
	private val networkEventStabiliser: EventScheduler
) : TriggerBase(),
	NetworkEventListener,
	NetworkStateRepository.NetworkStateListener {

	override val triggerType: TriggerType = TriggerType.WIFI_CONNECTED_STATE_TRIGGER

	override val states: List<TriggerState> = listOf(TriggerState.WIFI_CONNECTED,TriggerState.WIFI_DISCONNECTED)

	init {
		networkEventStabiliser.secondTask = this
	}

	override var networkState: NetworkMonitor.NetworkState? = null
		set(value) {
			field = value

			if (value == null) {
				networkStateRepository.addListener(this)
			} else {
				networkStateRepository.removeListener(this)
			}
		}

	override fun onStabilised() {
		notifyStateChanged()
	}

	override fun onNetworkUpdated() {
		networkEventStabiliser.onEvent(NetworkEvent.WIFI_CONNECTED_STATE_UPDATED)
	}

}
