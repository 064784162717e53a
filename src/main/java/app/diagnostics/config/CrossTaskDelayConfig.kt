package app.diagnostics.config

import app.trigger.core.TriggerState

/**
 * Data-heavy tasks using the cross-task delay wait delayMs after the last one; the triggers
 * re-check them.
 */
data class CrossTaskDelayConfig(
    val triggers: List<TriggerState>,
    val delayMs: Long
)
