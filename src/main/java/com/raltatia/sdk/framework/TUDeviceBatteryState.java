package com.raltatia.sdk.framework;

/**
 * Battery status as stored in the QoS table (BatteryManager.BATTERY_STATUS_* numbers).
 */
enum TUDeviceBatteryState {
    TUDeviceBatteryStateUnknown(1), TUDeviceBatteryStateCharging(2), TUDeviceBatteryStateDischarging(3),
    TUDeviceBatteryStateNotCharging(4), TUDeviceBatteryStateFull(5);

    private final int value;

    TUDeviceBatteryState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
