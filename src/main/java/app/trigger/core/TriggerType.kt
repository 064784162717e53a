package app.trigger.core

/**
 * Data-source triggers (network and cell changes) may start an event-based task at once.
 */
enum class TriggerType(val isDataSourceTrigger: Boolean) {
    SCHEDULE_PRECONFIGURED_TASK_TRIGGER(false),
    AUDIO_STATE_TRIGGER(false),
    POWER_STATE_TRIGGER(false),
    BATTERY_STATE_TRIGGER(false),
    APP_BUCKET_TRIGGER(false),
    CALL_STATE_TRIGGER(false),
    CELL_TRIGGER(true),
    CELLULAR_CONNECTED_STATE_TRIGGER(true),
    SCREEN_STATE_TRIGGER(false),
    WIFI_CONNECTED_STATE_TRIGGER(true),
    WIFI_ON_OFF_TRIGGER(true)
}
