package app.trigger.core

/**
 * A live source of one trigger type; notifyStateChanged tells the registered listener that one of
 * its states may have changed.
 */
abstract class TriggerBase {
    abstract val triggerType: TriggerType

    abstract val states: List<TriggerState>

    var listener: Listener? = null

    fun notifyStateChanged() {
        listener?.onTriggerStateChanged(this)
    }

    interface Listener {
        fun onTriggerStateChanged(trigger: TriggerBase)
    }
}
