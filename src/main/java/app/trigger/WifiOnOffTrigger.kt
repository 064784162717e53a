/*
 * Declares the Wifi on/off trigger with states on and off. It takes the third task slot of the
 * given EventScheduler, so that scheduler's onStabilised callback becomes a trigger state
 * notification.
 */
package app.trigger

import network.EventScheduler
import network.NetworkEventListener
import app.tasks.data.NetworkStateRepository
import app.trigger.core.TriggerBase
import app.trigger.core.TriggerState
import app.trigger.core.TriggerType

class WifiOnOffTrigger(
	private val networkStateRepository: NetworkStateRepository,
	networkEventStabiliser: EventScheduler
) : TriggerBase(),
	NetworkEventListener {

	override val triggerType: TriggerType = TriggerType.WIFI_ON_OFF_TRIGGER

	override val states: List<TriggerState> = listOf(TriggerState.WIFI_ON,TriggerState.WIFI_OFF)

	init {
		networkEventStabiliser.thirdTask = this
	}

	override fun onStabilised() {
		notifyStateChanged()
	}

}
