/*
 * Describes three kinds of trigger with one class, chosen by the constructor. A Context with
 * TRIGGER_MODE_POWER_STATE gives the power-connected trigger, and a Context with any other mode
 * gives the battery-level trigger. A SystemStatus gives the app-bucket trigger. The chosen type
 * and state list are fixed at construction and returned unchanged by the triggerType and states
 * getters in every branch. queryCharging reads the current battery status and maps it through
 * isCharging.
 */
package app.trigger

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import system.SystemStatus
import app.trigger.core.TriggerBase
import app.trigger.core.TriggerState
import app.trigger.core.TriggerType

class BatteryTrigger : TriggerBase {

    private val triggerMode: Int
    private var _triggerType: TriggerType
    private val _states: List<TriggerState>

	/**
	 * Holds a Context for the first constructor and a SystemStatus for the second.
	 */
	private val context: Any

	constructor(context: Context, triggerMode: Int) {
		this.triggerMode = triggerMode
		when (triggerMode) {
			TRIGGER_MODE_POWER_STATE -> {
				this.context = context
                _triggerType = TriggerType.POWER_STATE_TRIGGER
                _states = listOf(TriggerState.POWER_CONNECTED, TriggerState.POWER_DISCONNECTED)
			}
			else -> {
				this.context = context
				_triggerType = TriggerType.BATTERY_STATE_TRIGGER
                _states = listOf(TriggerState.BATTERY_LOW, TriggerState.BATTERY_OK)
			}
		}
	}

	constructor(systemStatus: SystemStatus) {
		triggerMode = TRIGGER_MODE_APP_BUCKET
		this.context = systemStatus
		_triggerType = TriggerType.APP_BUCKET_TRIGGER
		_states = listOf(TriggerState.APP_BUCKET_ACTIVE, TriggerState.APP_BUCKET_FREQUENT,
			TriggerState.APP_BUCKET_RARE, TriggerState.APP_BUCKET_RESTRICTED,
			TriggerState.APP_BUCKET_WORKING_SET)
	}

	override val triggerType: TriggerType
		get() = when(triggerMode){
			TRIGGER_MODE_BATTERY_PERCENT -> _triggerType
			TRIGGER_MODE_POWER_STATE -> _triggerType
			else -> _triggerType
		}

    override val states: List<TriggerState>
        get() = when(triggerMode){
            TRIGGER_MODE_BATTERY_PERCENT -> _states
            TRIGGER_MODE_POWER_STATE -> _states
            else -> _states
        }

	fun queryCharging(): Boolean {
		val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
		// Registering a null receiver returns the current sticky battery broadcast without
		// subscribing. The cast needs an instance built with a Context. A missing intent gives
		// status -1, which isCharging maps to false.
		val intent = (context as Context).registerReceiver(null, intentFilter)
		val status = if (intent != null) {
			intent.getIntExtra(
				BatteryManager.EXTRA_STATUS,
				-1
			)
		} else {
			-1
		}
		return isCharging(status)
	}

	/**
	 * A full battery counts as charging, while discharging, not charging or -1 all give false.
	 */
	fun isCharging(status: Int): Boolean =
				status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL

	companion object {
		const val TRIGGER_MODE_BATTERY_PERCENT = 0
		const val TRIGGER_MODE_POWER_STATE = 1
		const val TRIGGER_MODE_APP_BUCKET = 2
	}
}
