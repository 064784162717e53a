package com.raltatia.sdk.framework;

/**
 * What caused a QoS row, as stored in its trigger column.
 */
enum TNAT_SDK_TEST_TRIGGER_ENUM {
    OnStart(0), OnStop(1), ConnectionChange(2), ConnectionEnd(3), LocationChange(4), OnThroughputTimer(5),
    OnServerResponseTimer(6), OnPassiveTimer(7), OnServiceStart(8), OnExport(9), ExportStart(10),
    OnEnteringForeground(11), VideoStart(12), VideoEnd(13), OnSecondaryCellChange(14);

    private final int value;

    TNAT_SDK_TEST_TRIGGER_ENUM(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** @return the trigger with that value, or null */
    public static TNAT_SDK_TEST_TRIGGER_ENUM getTriggerFromInt(int value) {
        for (TNAT_SDK_TEST_TRIGGER_ENUM trigger : values()) {
            if (trigger.value == value) {
                return trigger;
            }
        }
        return null;
    }
}
