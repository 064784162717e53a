package registry

import android.content.Context
import android.media.AudioManager
import android.os.PowerManager
import app.device.DeviceSdk
import app.tasks.data.ConfigRepository
import app.tasks.data.NetworkStateRepository
import app.trigger.AudioStateTrigger
import app.trigger.BatteryTrigger
import app.trigger.CallStateTrigger
import app.trigger.CellInfoTrigger
import app.trigger.CellularConnectedStateTrigger
import app.trigger.ScreenStateTrigger
import app.trigger.WifiConnectedStateTrigger
import app.trigger.WifiOnOffTrigger
import app.trigger.core.TriggerBase
import app.trigger.core.TriggerState
import app.trigger.core.TriggerType
import cellinfo.TelephonyManagerProvider
import network.EventScheduler
import system.SystemStatus
import telephony.TelephonyFactory
import java.util.concurrent.Executor

/**
 * The live triggers for the trigger states the configured tasks wait for; each reports its
 * changes to the listener (the scheduler).
 */
class TriggerRegistry(
    private val configRepository: ConfigRepository,
    private val triggerFactory: TriggerFactory,
    private val networkStateRepository: NetworkStateRepository,
    private val listener: TriggerBase.Listener
) {
    private val lock = Any()
    private val triggers = ArrayList<TriggerBase>()

    fun configRepository(): ConfigRepository = configRepository

    fun triggerLock(): Any = lock

    fun triggerFactory(): TriggerFactory = triggerFactory

    fun triggers(): List<TriggerBase> = synchronized(lock) { ArrayList(triggers) }

    fun clearTriggers() {
        synchronized(lock) {
            triggers.forEach {
                it.listener = null
                (it as? NetworkStateRepository.NetworkStateListener)?.let(networkStateRepository::removeListener)
            }
            triggers.clear()
        }
    }

    fun setupTriggers() {
        val states = configRepository.taskSchedulerConfig().taskItemConfigs
            .flatMap { it.executeTriggers + it.interruptionTriggers }
        registerTriggers(triggerFactory.createTriggers(states))
    }

    fun registerTriggers(newTriggers: List<TriggerBase>) {
        synchronized(lock) {
            newTriggers.forEach {
                it.listener = listener
                triggers.add(it)
            }
        }
    }
}

/**
 * Makes one live trigger per trigger type the states belong to.
 */
class TriggerFactory(
    private val context: Context,
    private val deviceSdk: DeviceSdk,
    private val configRepository: ConfigRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val eventScheduler: EventScheduler,
    private val telephonyFactory: TelephonyFactory,
    private val executor: Executor
) {
    fun createTriggers(states: List<TriggerState>): List<TriggerBase> =
        states.map { it.triggerType }.distinct().mapNotNull { create(it) }

    private fun create(type: TriggerType): TriggerBase? = when (type) {
        // Assigning the network state runs its setter, which subscribes the trigger.
        TriggerType.WIFI_CONNECTED_STATE_TRIGGER ->
            WifiConnectedStateTrigger(networkStateRepository, eventScheduler).apply { networkState = null }
        TriggerType.CELLULAR_CONNECTED_STATE_TRIGGER ->
            CellularConnectedStateTrigger(networkStateRepository, eventScheduler).apply { networkState = null }
        TriggerType.WIFI_ON_OFF_TRIGGER -> WifiOnOffTrigger(networkStateRepository, eventScheduler)
        TriggerType.SCREEN_STATE_TRIGGER ->
            ScreenStateTrigger(deviceSdk, context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        TriggerType.POWER_STATE_TRIGGER -> BatteryTrigger(context, BatteryTrigger.TRIGGER_MODE_POWER_STATE)
        TriggerType.BATTERY_STATE_TRIGGER -> BatteryTrigger(context, BatteryTrigger.TRIGGER_MODE_BATTERY_PERCENT)
        TriggerType.APP_BUCKET_TRIGGER -> BatteryTrigger(SystemStatus(context))
        TriggerType.AUDIO_STATE_TRIGGER ->
            AudioStateTrigger(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager, deviceSdk, executor)
        TriggerType.CALL_STATE_TRIGGER -> CallStateTrigger(TelephonyManagerProvider(context), configRepository)
        TriggerType.CELL_TRIGGER -> CellInfoTrigger(telephonyFactory.create())
        TriggerType.SCHEDULE_PRECONFIGURED_TASK_TRIGGER -> null
    }
}
