/*
 * Looks up location priority constants by integer and converts them to their TULocationRequestType
 * equivalents, with PRIORITY_BALANCED_POWER_ACCURACY as the fallback in both directions.
 */
package com.raltatia.sdk.framework;

enum TTNATLocationRequestType {
    PRIORITY_NO_POWER(0),
    PRIORITY_BALANCED_POWER_ACCURACY(1),
    PRIORITY_HIGH_ACCURACY(2),
    PRIORITY_LOW_POWER(3);

    private static final String TAG = "TTNATLocationRequestType";
    /**
     * The constructor always overwrites the -1 initializer, so each constant holds its declared
     * value from 0 to 3. The field is public and not final.
     */
    public int priority = -1;

    private TTNATLocationRequestType(int priority) {
        this.priority = priority;
    }

    /**
     * Maps by constant name, and PRIORITY_BALANCED_POWER_ACCURACY falls to the default branch. A
     * null argument throws NullPointerException at the switch.
     */
    public static TULocationRequestType getLocationRequestType(TTNATLocationRequestType natLocationRequestType) {
        switch(natLocationRequestType) {
            case PRIORITY_HIGH_ACCURACY:
                return TULocationRequestType.PRIORITY_HIGH_ACCURACY;
            case PRIORITY_LOW_POWER:
                return TULocationRequestType.PRIORITY_LOW_POWER;
            case PRIORITY_NO_POWER:
                return TULocationRequestType.PRIORITY_NO_POWER;
            default:
                return TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
        }
    }

    /**
     * Scans values() linearly for a matching stored priority, so 2 returns PRIORITY_HIGH_ACCURACY.
     * An unmatched value such as 7 is logged as out of range and yields
     * PRIORITY_BALANCED_POWER_ACCURACY.
     */
    public static TTNATLocationRequestType getLocationRequestTypeFromInt(int priority) {
        TTNATLocationRequestType[] types = values();
        int length = types.length;

        for(int i = 0; i < length; ++i) {
            TTNATLocationRequestType type = types[i];
            if (type.priority == priority) {
                return type;
            }
        }

        String message = "Wrong value for location type: " + priority;
        TNAT_SDK_Logger.e(TAG, message, "Value passed in method is out of range <0,3>");
        return PRIORITY_BALANCED_POWER_ACCURACY;
    }

    public int getPriority() {
        return this.priority;
    }
}
