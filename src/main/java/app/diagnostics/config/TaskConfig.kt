/*
 * Carries cross-task delay settings, an empty list when none are given.
 */
package app.diagnostics.config

data class TaskConfig(
        val crossTaskDelays: List<CrossTaskDelayConfig> = emptyList()
)
