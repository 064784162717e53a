/*
 * Declares the screen on/off trigger and reports from the PowerManager whether the device is
 * interactive.
 */
package app.trigger

import android.annotation.SuppressLint
import android.os.Build
import android.os.PowerManager
import app.device.DeviceSdk
import app.trigger.core.TriggerBase
import app.trigger.core.TriggerState
import app.trigger.core.TriggerType

class ScreenStateTrigger(
	private val deviceSdk: DeviceSdk,
	private val powerManager: PowerManager
) : TriggerBase() {
	
	override val triggerType: TriggerType = TriggerType.SCREEN_STATE_TRIGGER
	
	override val states: List<TriggerState> = listOf(
		TriggerState.SCREEN_ON,
		TriggerState.SCREEN_OFF
	)
	
	@SuppressLint("NewApi")
	fun isInteractive(): Boolean = if (deviceSdk.apiLevel >= Build.VERSION_CODES.KITKAT_WATCH) {
		powerManager.isInteractive
	} else {
		powerManager.isScreenOn
	}
}
