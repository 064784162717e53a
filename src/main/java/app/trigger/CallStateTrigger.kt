/*
 * Declares the call-state trigger type and its two states, on call and not on call. It also holds
 * a call-state string that starts as the telephony idle state.
 */
package app.trigger

import android.telephony.TelephonyManager
import cellinfo.TelephonyManagerProvider
import app.tasks.data.ConfigRepository
import app.trigger.core.TriggerBase
import app.trigger.core.TriggerState
import app.trigger.core.TriggerType

class CallStateTrigger(
	private val telephonyManagerProvider: TelephonyManagerProvider,
	private val configRepository: ConfigRepository
) : TriggerBase() {

	override val triggerType: TriggerType = TriggerType.CALL_STATE_TRIGGER

	override val states: List<TriggerState> = listOf(TriggerState.ON_CALL, TriggerState.NOT_ON_CALL)
	private var callState: String = TelephonyManager.EXTRA_STATE_IDLE

}
