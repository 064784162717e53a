package com.raltatia.sdk.framework;

import com.google.android.gms.location.LocationRequest;

/**
 * The accuracy/power trade-off asked of the fused location provider.
 */
enum TULocationRequestType {
    PRIORITY_HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY),
    PRIORITY_BALANCED_POWER_ACCURACY(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
    PRIORITY_LOW_POWER(LocationRequest.PRIORITY_LOW_POWER),
    PRIORITY_NO_POWER(LocationRequest.PRIORITY_NO_POWER);

    private final int priority;

    TULocationRequestType(int priority) {
        this.priority = priority;
    }

    public int getLocationRequestPriority() {
        return priority;
    }
}
