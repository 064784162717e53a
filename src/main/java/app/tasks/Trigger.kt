package app.tasks

/**
 * A task's execute and interruption triggers are the trigger states it waits for.
 */
typealias Trigger = app.trigger.core.TriggerState
