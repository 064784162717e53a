package app.tasks

enum class TaskState {
    WAITING_FOR_TRIGGERS,
    SCHEDULED,
    STARTED
}
