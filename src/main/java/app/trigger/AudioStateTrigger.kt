/*
 * Reports audio-mode changes as trigger state changes. On devices where DeviceSdk reports at least
 * S, the constructor registers a mode-change listener on the AudioManager that runs on the given
 * executor; on older devices no listener is registered and nothing is notified.
 */
package app.trigger

import android.annotation.SuppressLint
import android.media.AudioManager
import app.device.DeviceSdk
import app.trigger.core.TriggerBase
import app.trigger.core.TriggerState
import app.trigger.core.TriggerType
import java.util.concurrent.Executor

@SuppressLint("NewApi")
class AudioStateTrigger(
	private val audioManager: AudioManager,
	deviceSdk: DeviceSdk,
	executor: Executor
) : TriggerBase() {

	/**
	 * Last reported audio mode; invalid value is set to -2.
	 */
	private var mode: Int = -2

	override val triggerType: TriggerType = TriggerType.AUDIO_STATE_TRIGGER

	override val states: List<TriggerState> =
		listOf(TriggerState.AUDIO_ON_CALL, TriggerState.AUDIO_NOT_ON_CALL,
			TriggerState.AUDIO_ON_TELEPHONY_CALL, TriggerState.AUDIO_NOT_ON_TELEPHONY_CALL,
			TriggerState.AUDIO_ON_VOIP_CALL, TriggerState.AUDIO_NOT_ON_VOIP_CALL)

	init {
		if (deviceSdk.isAtLeastS()) {
			audioManager.addOnModeChangedListener(executor, object : AudioManager.OnModeChangedListener {
				override fun onModeChanged(newMode: Int) {
					// Repeated callbacks with the same mode are dropped. The first real mode
					// always differs from the -2 start value, so it is stored and notified.
					if (mode != newMode) {
						mode = newMode
						notifyStateChanged()
					}
				}
			})
		}
	}

}
