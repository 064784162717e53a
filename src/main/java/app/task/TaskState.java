/*
 * Lifecycle states of a task; ordinals follow declaration order, READY first.
 */
package app.task;

public enum TaskState {
    READY,
    STARTED,
    STOPPED,
    FINISHED,
    ERROR
}
