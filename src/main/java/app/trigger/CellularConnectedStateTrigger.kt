/*
 * Turns cellular connection updates into trigger notifications through an EventScheduler. The
 * constructor registers this object as the scheduler's first task. onNetworkUpdated forwards a
 * cellular-connected event to the scheduler, and the scheduler's onStabilised callback calls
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

class CellularConnectedStateTrigger(
	private val networkStateRepository: NetworkStateRepository,
	private val networkEventStabiliser: EventScheduler
) : TriggerBase(),
	NetworkStateRepository.NetworkStateListener,
	NetworkEventListener {

	override val triggerType: TriggerType = TriggerType.CELLULAR_CONNECTED_STATE_TRIGGER

	override val states: List<TriggerState> = listOf(TriggerState.CELLULAR_CONNECTED, TriggerState.CELLULAR_DISCONNECTED)

	init {
		networkEventStabiliser.firstTask = this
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
		networkEventStabiliser.onEvent(NetworkEvent.CELLULAR_CONNECTED_STATE_UPDATED)
	}

}
